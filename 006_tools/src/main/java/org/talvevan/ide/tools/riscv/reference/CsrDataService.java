/*
 * Loads a table of CSR definitions from a JavaScript data file once, on first use, and answers
 * lookups by register name. Every public query calls ensureLoaded, which fetches the file through
 * RemoteDataUpdateService, scans it with string searches and regexes in parseCsrData, and fills
 * three shared collections: the ordered entry list, a map by the file's own keys and a map by
 * display name. Loading runs under a lock, stops after two attempts and records the reason for
 * failure in lastError. lookup tries the exact key, the name, a width-suffixed key and a key
 * prefix in turn, and wraps the hit in a CsrInfo with a shortened plain-text summary.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Service for loading and searching CSR (Control and Status Register) data.
 * Provides singleton access to CSR information from csr_fields_data.js file.
 */
public class CsrDataService {
    private static final String CSR_DATA_FILE = "csr_fields_data.js";
    /**
     * Cap on the summary length, including the three-character ellipsis that replaces cut text.
     */
    private static final int SHORT_DESCRIPTION_MAX = 120;
    /**
     * Once this many attempts have failed, ensureLoaded gives up for the life of the singleton and
     * lastError keeps the last reason.
     */
    private static final int MAX_LOAD_ATTEMPTS = 2;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile CsrDataService instance;

    /**
     * Lazy creation; the second null check inside the lock stops two racing threads from both
     * constructing an instance.
     */
    public static CsrDataService getInstance() {
        if (instance == null) {
            synchronized (CsrDataService.class) {
                if (instance == null) {
                    instance = new CsrDataService();
                }
            }
        }
        return instance;
    }

    /**
     * CSR information class for hover display.
     */
    public static class CsrInfo {
        private final String name;
        private final String address;
        private final String privilege;
        private final String description;
        private final String shortDescription;
        private final List<RiscvReferenceView.CsrField> fields;

        CsrInfo(RiscvReferenceView.CsrEntry entry, String shortDescription) {
            this.name = entry.getName();
            this.address = entry.getAddress();
            this.privilege = entry.getPrivilege();
            this.description = entry.getDescription();
            this.shortDescription = shortDescription;
            this.fields = entry.getFields();
        }

        public String getName() { return name; }
        public String getAddress() { return address; }
        public String getPrivilege() { return privilege; }
        public String getDescription() { return description; }
        public String getShortDescription() { return shortDescription; }
        public List<RiscvReferenceView.CsrField> getFields() { return fields; }
    }

    // Loading state
    private final Object loadLock = new Object();
    /**
     * Volatile so that ensureLoaded can skip the lock once loading has succeeded; it is written
     * only while holding loadLock and only to true.
     */
    private volatile boolean ready = false;
    /**
     * Guarded by loadLock; counts both missing-file and parse failures.
     */
    private int loadAttempts = 0;
    /**
     * Null after a successful load, otherwise the most recent failure message.
     */
    private String lastError;

    // CSR data
    private final List<RiscvReferenceView.CsrEntry> entries = new ArrayList<>();
    /**
     * Lowercased keys as written in the file, possibly with a width suffix such as "(rv32)";
     * insertion order lets the prefix scan in lookup return the earliest entry in the file.
     */
    private final Map<String, RiscvReferenceView.CsrEntry> byKey = new LinkedHashMap<>();
    /**
     * Filled with putIfAbsent, so when two entries share a lowercased name the first one in the
     * file wins.
     */
    private final Map<String, RiscvReferenceView.CsrEntry> byName = new LinkedHashMap<>();

    private CsrDataService() {
        // Private constructor for singleton
    }

    /**
     * Triggers a load attempt, so it returns false for good once both attempts have failed.
     */
    public boolean isReady() {
        ensureLoaded();
        return ready;
    }

    public String getLastError() {
        return lastError;
    }

    public List<RiscvReferenceView.CsrEntry> getAllEntries() {
        ensureLoaded();
        // Read-only view over the live list, not a copy.
        return Collections.unmodifiableList(entries);
    }

    public CsrInfo lookup(String registerName) {
        // An xlen of 0 means no preference; since only 64 is special, it behaves like 32.
        return lookup(registerName, 0);
    }

    public CsrInfo lookup(String registerName, int xlen) {
        if (registerName == null) return null;
        ensureLoaded();
        if (!ready) return null;

        // Matching ignores case and surrounding spaces; a name that is blank after trimming
        // returns null.
        String key = registerName.trim().toLowerCase();
        if (key.isEmpty()) return null;

        // Try to find by key first
        RiscvReferenceView.CsrEntry entry = byKey.get(key);

        // Try to find by name
        if (entry == null) {
            entry = byName.get(key);
        }

        // Try with xlen-specific keys
        if (entry == null) {
            // For key "time" with xlen 64 this tries "time(rv64)" then "time(rv32)"; any other
            // xlen tries "time(rv32)" first.
            String xlenKey = xlen == 64 ? "(rv64)" : "(rv32)";
            String altKey = xlen == 64 ? "(rv32)" : "(rv64)";
            entry = byKey.get(key + xlenKey);
            if (entry == null) {
                entry = byKey.get(key + altKey);
            }
        }

        // Try key pattern matching
        if (entry == null) {
            // Requiring "(" right after the name means "foo" matches "foo(anything)" but not
            // "foobar".
            String keyPattern = key + "(";
            for (Map.Entry<String, RiscvReferenceView.CsrEntry> e : byKey.entrySet()) {
                if (e.getKey().startsWith(keyPattern)) {
                    entry = e.getValue();
                    break;
                }
            }
        }

        if (entry == null) return null;

        // A new CsrInfo is built on each call; the summary is recomputed every time.
        return new CsrInfo(entry, makeShortDescription(entry.getDescription()));
    }

    private static String makeShortDescription(String text) {
        if (text == null) return "";
        // Tags become a space rather than nothing so words on either side do not merge; the
        // following line then collapses runs of whitespace. A 200-character result is cut to 117
        // characters plus "...", giving 120.
        String s = text.replaceAll("<[^>]*>", " ");
        s = s.replaceAll("\\s+", " ").trim();
        if (s.length() <= SHORT_DESCRIPTION_MAX) return s;
        return s.substring(0, SHORT_DESCRIPTION_MAX - 3) + "...";
    }

    private void ensureLoaded() {
        if (ready) return;
        synchronized (loadLock) {
            // Rechecked under the lock because another thread may have finished loading or used up
            // the attempts while this one waited.
            if (ready || loadAttempts >= MAX_LOAD_ATTEMPTS) return;
            loadAttempts++;
            try {
                String content = loadDataFile(CSR_DATA_FILE);
                if (content == null) {
                    lastError = "CSR data file not available: " + CSR_DATA_FILE;
                    return;
                }

                parseCsrData(content);

                // A readable file with no parsable entries still counts as a failed attempt and
                // leaves ready false.
                if (entries.isEmpty()) {
                    lastError = "No CSR entries parsed from: " + CSR_DATA_FILE;
                    return;
                }

                lastError = null;
                ready = true;
            } catch (Exception e) {
                lastError = "Failed to load CSR data: " + e.getMessage();
            }
        }
    }

    /**
     * SneakyThrows lets checked exceptions from resolving the URL escape undeclared;
     * ensureLoaded's catch handles them.
     */
    @SneakyThrows
    private String loadDataFile(String fileName) {
        // Resolve the effective location of the data file
        RemoteDataUpdateService updateService = new RemoteDataUpdateService();
        URL fileUrl = updateService.getEffectiveFileUrl(fileName);

        if (fileUrl == null) {
            return null;
        }

        StringBuilder content = new StringBuilder();
        // Read with the platform default charset; every line end becomes "\n", and any read
        // failure returns null, same as a missing file.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (Exception e) {
            // Return null to indicate that the file could not be read
            return null;
        }
        return content.toString();
    }

    private void parseCsrData(String jsContent) {
        // Find the csrFieldData object
        int startIndex = jsContent.indexOf("csrFieldData = {");
        // The marker must appear with exactly this spacing; otherwise nothing is parsed and
        // ensureLoaded reports no entries.
        if (startIndex == -1) return;

        // Parse each CSR entry
        int currentPos = startIndex + "csrFieldData = {".length();

        while (currentPos < jsContent.length()) {
            // Look for entry key (could be single or double quoted)
            char quoteChar;
            // The key is taken from whichever quote character appears first, and it ends at the
            // next occurrence of that same character.
            int doubleQuotePos = jsContent.indexOf('"', currentPos);
            int singleQuotePos = jsContent.indexOf('\'', currentPos);

            if (doubleQuotePos == -1 && singleQuotePos == -1) break;

            int keyStart;
            if (doubleQuotePos == -1) {
                keyStart = singleQuotePos;
                quoteChar = '\'';
            } else if (singleQuotePos == -1) {
                keyStart = doubleQuotePos;
                quoteChar = '"';
            } else if (doubleQuotePos < singleQuotePos) {
                keyStart = doubleQuotePos;
                quoteChar = '"';
            } else {
                keyStart = singleQuotePos;
                quoteChar = '\'';
            }

            int keyEnd = jsContent.indexOf(quoteChar, keyStart + 1);
            if (keyEnd == -1) break;

            String key = jsContent.substring(keyStart + 1, keyEnd);

            // Find the JSON object
            int objStart = jsContent.indexOf(':', keyEnd + 1);
            // The entry's value is taken to be the first "{" after the colon that follows the key.
            if (objStart == -1) break;
            objStart = jsContent.indexOf('{', objStart + 1);
            if (objStart == -1) break;

            // Find matching closing brace
            int objEnd = findMatchingBrace(jsContent, objStart);
            if (objEnd == -1) break;

            // Text strictly between the braces, so the field extractors never see the outer
            // braces.
            String objectContent = jsContent.substring(objStart + 1, objEnd);

            // Parse the JSON object content
            String name = extractJsonField(objectContent, "name");
            String address = extractJsonField(objectContent, "address");
            String privilege = extractJsonField(objectContent, "privilege");
            String description = extractJsonField(objectContent, "description");
            // Set when the object text contains the key xinlai in either quote style and also
            // contains the text true anywhere in it.
            boolean xinlai = (objectContent.contains("\"xinlai\"") || objectContent.contains("'xinlai'"))
                    && (objectContent.contains("true") || objectContent.contains("'true'"));

            List<RiscvReferenceView.CsrField> fields = parseCsrFields(objectContent);

            // Only keep entries that have an address
            if (!address.isEmpty()) {
                RiscvReferenceView.CsrEntry entry = new RiscvReferenceView.CsrEntry(
                        name.isEmpty() ? key : name,
                        address,
                        privilege,
                        xinlai,
                        description
                );
                entry.setFields(fields);

                entries.add(entry);
                byKey.put(key.toLowerCase(), entry);
                byName.putIfAbsent(entry.getName().toLowerCase(), entry);
            }

            // Resuming after the closing brace keeps quoted strings inside this object from being
            // read as the next key.
            currentPos = objEnd + 1;
        }
    }

    private static int findMatchingBrace(String content, int startPos) {
        int braceCount = 1;
        int pos = startPos + 1;
        // Counts every brace, including any inside string values.
        while (pos < content.length() && braceCount > 0) {
            char ch = content.charAt(pos);
            if (ch == '{') {
                braceCount++;
            } else if (ch == '}') {
                braceCount--;
            }
            pos++;
        }
        // Returns the index of the closing brace: for "{a{b}}" from 0 the count goes 2 then 0 at
        // index 5, pos becomes 6, and 5 is returned; an unbalanced object gives -1.
        return braceCount == 0 ? pos - 1 : -1;
    }

    private static List<RiscvReferenceView.CsrField> parseCsrFields(String objectContent) {
        List<RiscvReferenceView.CsrField> fields = new ArrayList<>();

        // Look for "fields": [ or 'fields': [
        int fieldsStart = -1;
        // Each spelling is matched with exactly one space after the colon; the unquoted form is
        // tried last because it is also a substring of the single-quoted form.
        if (objectContent.contains("\"fields\": [")) {
            fieldsStart = objectContent.indexOf("\"fields\": [") + "\"fields\": [".length();
        } else if (objectContent.contains("'fields': [")) {
            fieldsStart = objectContent.indexOf("'fields': [") + "'fields': [".length();
        } else if (objectContent.contains("fields: [")) {
            fieldsStart = objectContent.indexOf("fields: [") + "fields: [".length();
        }

        if (fieldsStart == -1) {
            return fields;
        }

        // Find matching closing bracket for the fields array
        int bracketCount = 1;
        int fieldsEnd = -1;
        // The count starts at 1 because fieldsStart already lies past the opening "[".
        for (int i = fieldsStart; i < objectContent.length() && bracketCount > 0; i++) {
            char ch = objectContent.charAt(i);
            if (ch == '[') {
                bracketCount++;
            } else if (ch == ']') {
                bracketCount--;
                if (bracketCount == 0) {
                    fieldsEnd = i;
                    break;
                }
            }
        }

        if (fieldsEnd == -1) {
            return fields;
        }

        String fieldsContent = objectContent.substring(fieldsStart, fieldsEnd);

        // Parse each field object in the array
        int pos = 0;
        while (pos < fieldsContent.length()) {
            // Find opening brace of field object
            int fieldObjStart = fieldsContent.indexOf('{', pos);
            if (fieldObjStart == -1) break;

            // Find matching closing brace
            int fieldObjEnd = findMatchingBrace(fieldsContent, fieldObjStart);
            if (fieldObjEnd == -1) break;

            String fieldObjContent = fieldsContent.substring(fieldObjStart + 1, fieldObjEnd);

            // Parse field properties
            String bits = extractJsonField(fieldObjContent, "bits");
            String name = extractJsonField(fieldObjContent, "name");
            String type = extractJsonField(fieldObjContent, "type");
            String description = extractJsonField(fieldObjContent, "description");

            // Field objects without a name are skipped, while fields with empty bits, type or
            // description are kept.
            if (!name.isEmpty()) {
                fields.add(new RiscvReferenceView.CsrField(bits, name, type, description));
            }

            pos = fieldObjEnd + 1;
        }

        return fields;
    }

    private static String extractJsonField(String objectContent, String fieldName) {
        // Try quoted pattern first: "fieldName": "value"
        Pattern pattern = Pattern.compile("\"" + fieldName + "\"\\s*:\\s*\"([^\"]*)\"");
        Matcher matcher = pattern.matcher(objectContent);
        if (matcher.find()) {
            return matcher.group(1);
        }

        // Try single quoted pattern: 'fieldName': 'value'
        pattern = Pattern.compile("'" + fieldName + "'\\s*:\\s*'([^']*)'");
        matcher = pattern.matcher(objectContent);
        if (matcher.find()) {
            return matcher.group(1);
        }

        // Try mixed pattern: 'fieldName': "value"
        pattern = Pattern.compile("'" + fieldName + "'\\s*:\\s*\"([^\"]*)\"");
        matcher = pattern.matcher(objectContent);
        if (matcher.find()) {
            return matcher.group(1);
        }

        // Try unquoted field name with double quotes: fieldName: "value"
        pattern = Pattern.compile("(?<!['\"])" + fieldName + "(?!['\"])\\s*:\\s*\"([^\"]*)\"");
        matcher = pattern.matcher(objectContent);
        if (matcher.find()) {
            return matcher.group(1);
        }

        // Try unquoted field name with single quotes: fieldName: 'value'
        pattern = Pattern.compile("(?<!['\"])" + fieldName + "(?!['\"])\\s*:\\s*'([^']*)'");
        matcher = pattern.matcher(objectContent);
        if (matcher.find()) {
            return matcher.group(1);
        }

        // Absence is reported as an empty string rather than null; callers test isEmpty.
        return "";
    }
}
