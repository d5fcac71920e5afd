/*
 * Models one RISC-V extension and builds lists of them from a JSON manifest. loadFromJson reads
 * each object, applies key fallbacks and defaults, and passes the values to the full constructor,
 * which normalizes the name and swaps null lists for empty ones, so callers can iterate every list
 * without null checks. The query methods then test an extension against an architecture, a series,
 * a base architecture string or a set of selected names. Identity rests on id alone through equals
 * and hashCode, and webCategory is the only field that can change after construction.
 */
package org.talvevan.ide.importHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RISC-V module/extension model class
 * <p>
 * Represents a single RISC-V extension, contains name, description, dependencies, categories, etc.
 * </p>
 */
public class RiscvExtension {
    /** Unique identifier (e.g., "M", "MQ", "C") - key for matching and dependency resolution */
    private final String id;
    /** Display name / specific name (e.g., "M", "MQ", "C") */
    private final String name;
    /** Extension display name, used for UI display */
    private final String displayName;
    /** Extension description */
    private final String description;
    /** Applicable architecture (RV32/RV64) */
    private final Architecture architecture;
    /** Extension category */
    private final ExtensionCategory category;
    /** Dependency extension names list */
    private final List<String> dependencies;
    /** Conflict extension names list */
    private final List<String> conflicts;
    /** Extension spec document URL */
    private final String url;

    // ===== Manifest-specific fields =====
    /** Whether this is a composite extension (JSON's isComposite field) */
    private final boolean isComposite;
    /** List of sub-extension names for composite extensions */
    private final List<String> components;
    /** Architecture-level dependencies (e.g., only requires RV32 without specific ISA extensions) */
    private final List<String> dependsOnArch;
    /** Web page category (display category from JSON webCategory field) */
    private String webCategory;
    /** Supported series list */
    private final List<String> supportedSeries;
    /** Extension type */
    private final ExtensionType type;

    /**
     * Full constructor
     */
    public RiscvExtension(String id, String name, String displayName, String description,
                           Architecture architecture, ExtensionCategory category,
                           List<String> dependencies, List<String> conflicts, String url,
                           boolean isComposite, List<String> components, List<String> dependsOnArch,
                           List<String> supportedSeries, ExtensionType type) {
        // id is priority key for matching, fallback to name if null
        this.id = (id != null) ? id : name;
        // Normalize name: remove content inside parentheses (e.g., "TL(Transaction Layer...)" -> "TL")
        this.name = normalizeName(name);
        // id and displayName both fall back to the raw name before normalization, so for name
        // "TL(Transaction Layer Security)" with no id, id keeps the parenthesised text while name
        // becomes "TL".
        this.displayName = (displayName != null) ? displayName : name;
        this.description = description;
        this.architecture = architecture;
        this.category = category;
        // List arguments are stored as passed, without copying, and the getters hand them out
        // directly; a null becomes an immutable empty list, which is why loadFromJson passes null
        // for empty lists.
        this.dependencies = (dependencies != null) ? dependencies : Collections.emptyList();
        this.conflicts = (conflicts != null) ? conflicts : Collections.emptyList();
        this.url = url;
        this.isComposite = isComposite;
        this.components = (components != null) ? components : Collections.emptyList();
        this.dependsOnArch = (dependsOnArch != null) ? dependsOnArch : Collections.emptyList();
        this.supportedSeries = (supportedSeries != null) ? supportedSeries : Collections.emptyList();
        // A missing type defaults to STANDARD, so getExtensionType never returns null.
        this.type = (type != null) ? type : ExtensionType.STANDARD;
    }

    /**
     * Normalize extension name for matching: strip content inside parentheses.
     * e.g. "TL(Transaction Layer Security)" -> "TL", "ZCMUL" -> "ZCMUL", "MQ" -> "MQ"
     */
    private static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        int parenIdx = name.indexOf('(');
        // Only a parenthesis after the first character strips the suffix; a name starting with "("
        // is kept whole apart from trimming, so "(X)" stays "(X)".
        if (parenIdx > 0) {
            return name.substring(0, parenIdx).trim();
        }
        return name.trim();
    }

    /**
     * Simplified constructor
     */
    public RiscvExtension(String name, String displayName, String description,
                           Architecture architecture, ExtensionCategory category,
                           List<String> dependencies, List<String> conflicts, String url) {
        // Uses name as the id as well, so equality rests on the raw name; there are no components,
        // arch dependencies or series, and the type is STANDARD.
        this(name, name, displayName, description, architecture, category, dependencies, conflicts, url,
                false, null, null, null, ExtensionType.STANDARD);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Architecture getArchitecture() {
        return architecture;
    }

    public ExtensionCategory getCategory() {
        return category;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public List<String> getConflicts() {
        return conflicts;
    }

    public String getUrl() {
        return url;
    }

    public boolean isComposite() {
        return isComposite;
    }

    public List<String> getComponents() {
        return components;
    }

    public List<String> getDependsOnArch() {
        return dependsOnArch;
    }

    /**
     * Null unless set after construction; loadFromJson sets it only when the JSON holds a non-null
     * webCategory.
     */
    public String getWebCategory() {
        return webCategory;
    }

    public void setWebCategory(String webCategory) {
        this.webCategory = webCategory;
    }

    public List<String> getSupportedSeries() {
        return supportedSeries;
    }

    public ExtensionType getExtensionType() {
        return type;
    }

    /**
     * Whether supported on the specified architecture
     */
    public boolean isSupportedOn(Architecture arch) {
        // A null architecture, which loadFromJson produces when the JSON has no architecture key,
        // matches any arch, including null.
        if (architecture == null) {
            // Supports both RV32 and RV64 if no architecture specified
            return true;
        }
        return architecture == arch;
    }

    /**
     * Check whether the extension is available for the specified architecture series
     * @param series Series identifier
     * @return whether available for this series
     */
    public boolean isAvailableForSeries(String series) {
        // Matching is exact and case-sensitive, and an empty list means no restriction, so any
        // series passes for an extension without supportedSeries.
        if (supportedSeries == null || supportedSeries.isEmpty()) {
            // No series restriction, available for all
            return true;
        }
        // Check if series is in the supported series list
        return supportedSeries.contains(series);
    }

    /**
     * Check whether the architecture-level dependencies are satisfied
     * For example, only requires RV32, not RV64
     * @param baseArch Current base architecture (e.g., "rv32imafdc")
     * @return whether satisfied
     */
    public boolean isArchDepsSatisfied(String baseArch) {
        if (dependsOnArch == null || dependsOnArch.isEmpty()) {
            return true;
        }
        // Every entry must appear as a case-insensitive substring of baseArch: with dependsOnArch
        // ["RV32"], "rv32imafdc" passes and "rv64gc" fails. A null baseArch becomes "", which
        // fails any non-empty entry.
        String archLower = baseArch != null ? baseArch.toLowerCase() : "";
        for (String dep : dependsOnArch) {
            // Check if baseArch contains the depended architecture (e.g., "rv32" in "rv32imafdc")
            if (!archLower.contains(dep.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the specified extension set has conflicts with this extension
     * @param selectedExtensions Currently selected extension names
     * @return whether there are conflicts
     */
    public boolean hasConflictWith(Set<String> selectedExtensions) {
        // Matching is exact and case-sensitive against the conflict names; an extension with no
        // conflicts never conflicts.
        for (String conflict : conflicts) {
            if (selectedExtensions.contains(conflict)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether all sub-extensions of a composite extension have been fully selected
     * @param selectedExtensions Currently selected extension names
     * @return whether all sub-extensions have been selected
     */
    public boolean areAllComponentsSelected(Set<String> selectedExtensions) {
        // A non-composite or component-less extension returns false rather than a vacuous true.
        if (!isComposite || components == null || components.isEmpty()) {
            return false;
        }
        for (String comp : components) {
            // Each component is lowercased before lookup, so the set must hold lowercase names:
            // components ["Zca","Zcb"] are satisfied only by "zca" and "zcb".
            if (!selectedExtensions.contains(comp.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generate tree node label text
     */
    public String getTreeLabel() {
        // For displayName "C" and description "Compressed" this gives "C - Compressed", with "
        // [composite]" appended for composite extensions.
        String label = displayName + " - " + description;
        if (isComposite) {
            label += " [composite]";
        }
        return label;
    }

    /**
     * Generate tree node label text (without link)
     */
    public String getTreeLabelWithoutLink() {
        // Same text as getTreeLabel without the composite marker, ending in a trailing space.
        return displayName + " - " + description + " ";
    }

    @Override
    public String toString() {
        // Returns the normalized name, not the id or displayName.
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RiscvExtension other = (RiscvExtension) obj;
        // Only id is compared, so two instances with the same id but a different architecture or
        // description count as equal in sets and maps; hashCode follows the same rule.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    // ===== Static factory methods =====

    public static RiscvExtension base(String name, String description, Architecture arch) {
        // Base extensions get category BASE and no dependencies, conflicts or URL.
        return new RiscvExtension(name, name, description,
                arch, ExtensionCategory.BASE, null, null, null);
    }

    public static RiscvExtension ext(String name, String description, Architecture arch,
                                      String categoryName, String... dependencies) {
        // Category is left null here; an empty varargs array becomes null, so the constructor
        // stores an empty list.
        return new RiscvExtension(name, name, description,
                arch, null, dependencies.length > 0 ? Arrays.asList(dependencies) : null,
                null, null);
    }

    public static RiscvExtension ext(String name, String description, Architecture arch,
                                      String categoryName, List<String> dependencies,
                                      List<String> conflicts) {
        return new RiscvExtension(name, name, description,
                arch, null, dependencies, conflicts, null);
    }

    /**
     * Load RISC-V extension module information list from JSON array
     *
     * @param extensionsJson JSON array
     * @param categoryMap    Category name mapping table (categoryName -> ExtensionCategory)
     * @return Extension list
     */
    public static List<RiscvExtension> loadFromJson(JsonArray extensionsJson,
                                                     Map<String, ExtensionCategory> categoryMap) {
        List<RiscvExtension> list = new ArrayList<>();
        // Each element must be a JSON object, and extensions are added in input order.
        for (JsonElement elem : extensionsJson) {
            JsonObject extObj = elem.getAsJsonObject();

            // id field (primary key)
            String id = (extObj.has("id") && !extObj.get("id").isJsonNull())
                    ? extObj.get("id").getAsString() : null;
            // name field
            String name = (extObj.has("name") && !extObj.get("name").isJsonNull())
                    ? extObj.get("name").getAsString() : null;
            // If no id, use name; if no name, skip
            if (id == null) {
                id = name;
            }
            // An entry without a name is skipped even when it has an id.
            if (name == null) {
                continue;
            }

            String displayName = (extObj.has("displayName") && !extObj.get("displayName").isJsonNull())
                    ? extObj.get("displayName").getAsString() : name;
            String description = (extObj.has("description") && !extObj.get("description").isJsonNull())
                    ? extObj.get("description").getAsString() : "";

            // Architecture
            Architecture arch = null;
            if (extObj.has("architecture") && !extObj.get("architecture").isJsonNull()) {
                String archStr = extObj.get("architecture").getAsString();
                // Any architecture string other than exactly "RV64" maps to RV32, so "rv64" gives
                // RV32; a missing key leaves null, meaning both architectures.
                arch = "RV64".equals(archStr) ? Architecture.RV64 : Architecture.RV32;
            }

            // Category
            String categoryName = (extObj.has("category") && !extObj.get("category").isJsonNull())
                    ? extObj.get("category").getAsString() : "OTHER";
            // A missing key looks up "OTHER" in categoryMap, so the map may supply its own entry
            // for it; any name the map lacks falls back to ExtensionCategory.OTHER.
            ExtensionCategory category = categoryMap.get(categoryName);
            if (category == null) {
                category = ExtensionCategory.OTHER;
            }

            // Dependencies: try "dependencies" first, then "dependsOnExtensions"
            List<String> dependencies = parseStringArray(extObj, "dependencies");
            // The alternate key is read whenever the first yields nothing, so a present but empty
            // "dependencies" array still falls through to "dependsOnExtensions".
            if (dependencies.isEmpty()) {
                dependencies = parseStringArray(extObj, "dependsOnExtensions");
            }

            // Conflicts: try "conflicts" first, then "conflictsWith"
            List<String> conflicts = parseStringArray(extObj, "conflicts");
            if (conflicts.isEmpty()) {
                conflicts = parseStringArray(extObj, "conflictsWith");
            }

            // URL
            String url = (extObj.has("url") && !extObj.get("url").isJsonNull())
                    ? extObj.get("url").getAsString() : null;

            // ===== Manifest-specific fields =====
            boolean isComposite = extObj.has("isComposite") && extObj.get("isComposite").getAsBoolean();

            List<String> components = parseStringArray(extObj, "components");
            List<String> dependsOnArch = parseStringArray(extObj, "dependsOnArch");
            List<String> supportedSeries = parseStringArray(extObj, "supportedSeries");

            // Type field
            String typeStr = (extObj.has("type") && !extObj.get("type").isJsonNull()) ? extObj.get("type").getAsString() : null;
            ExtensionType type = ExtensionType.fromString(typeStr);

            // Empty lists are passed as null so the constructor substitutes its empty list.
            RiscvExtension ext = new RiscvExtension(id, name, displayName, description,
                    arch, category,
                    dependencies.isEmpty() ? null : dependencies,
                    conflicts.isEmpty() ? null : conflicts,
                    url, isComposite,
                    components.isEmpty() ? null : components,
                    dependsOnArch.isEmpty() ? null : dependsOnArch,
                    supportedSeries.isEmpty() ? null : supportedSeries,
                    type);

            // webCategory field (for web page category display)
            if (extObj.has("webCategory") && !extObj.get("webCategory").isJsonNull()) {
                ext.setWebCategory(extObj.get("webCategory").getAsString());
            }

            list.add(ext);
        }
        return list;
    }

    /**
     * Helper method: parse string array field
     */
    private static List<String> parseStringArray(JsonObject obj, String key) {
        // Returns a new mutable list, empty when the key is absent; elements are read as strings
        // in array order.
        List<String> result = new ArrayList<>();
        if (obj.has(key) && !obj.get(key).isJsonNull()) {
            JsonArray arr = obj.getAsJsonArray(key);
            for (JsonElement elem : arr) {
                result.add(elem.getAsString());
            }
        }
        return result;
    }
}
