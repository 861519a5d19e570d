// Stand-in for the host (NeoForge): a config's values; load() writes them with their defaults and comments to a TOML
// file when it is absent, else reads them from it.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ModConfigSpec {
    protected final List<ConfigValue<?>> values;

    protected ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) throws IOException {
        CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        if (Files.exists(file)) {
            new TomlParser().parse(file, config, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        } else {
            for (ConfigValue<?> value : values) {
                config.set(List.of(value.path), value.defaultValue);
                config.setComment(List.of(value.path), value.comment);
            }
            Files.createDirectories(file.getParent());
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        }
        // Values are only defaulted when absent here; NeoForge also corrects invalid values on
        // load and saves the corrected file.
        for (ConfigValue<?> value : values) value.value = config.getOrElse(List.of(value.path), value.defaultValue);
    }

    public static class Builder {
        protected final List<ConfigValue<?>> values = new ArrayList<>();
        protected String comment;

        // The comment goes to the next value defined
        public Builder comment(String comment) {
            this.comment = this.comment == null ? comment : this.comment + "\n" + comment;
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> validator) {
            // The validator is ignored here, whereas NeoForge checks each list element with it.
            return define(path, defaultValue, new ConfigValue<>());
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return define(path, defaultValue, new BooleanValue());
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return define(path, defaultValue, new ConfigValue<>());
        }

        protected <V extends ConfigValue<?>> V define(String path, Object defaultValue, V value) {
            value.path = path;
            value.defaultValue = defaultValue;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        protected String path;
        protected String comment;
        protected Object defaultValue;
        protected Object value;

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }
}
