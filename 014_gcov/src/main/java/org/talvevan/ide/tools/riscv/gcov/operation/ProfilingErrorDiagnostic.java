/*
 * Scans a target's profiling log for known failure lines and turns them into user messages about
 * gmon.out and .gcda generation. diagnose sorts each line into heap failures or file-open
 * failures, each keyed by the affected file, or sets a flag for call-arc table overflow.
 * Result.getMessages then merges these, dropping messages already explained by a heap failure, and
 * buildMessage joins them into one text.
 */
package org.talvevan.ide.tools.riscv.gcov.operation;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ProfilingErrorDiagnostic {

    // gmon.out generation failed
    private static final String[] HEAP_ERROR_KEYWORDS = {
        "monstartup: out of memory",
        "gprof_collect: unable to malloc enough memory to store gprof data"
    };

    private static final String GCDA_ALLOC_KEYWORD = "Can't allocate gcda buffer for";

    // gmon.out may be incomplete
    private static final String[] TOS_OVERFLOW_KEYWORDS = {
        "mcount: tos overflow",
        "_mcleanup: tos overflow"
    };

    // file generation (semihosting) failed
    private static final String FILE_ERROR_KEYWORD = "Unable to open";

    private static final String REASON_HEAP =
            "because the heap memory is insufficient";
    private static final String REASON_OPEN =
            "because the file could not be opened on the target "
          + "(check semihosting / file system)";

    public static class Result {

        /**
         * Insertion-ordered so that messages keep log order; a repeated key replaces its text but
         * keeps its first position.
         */
        private final Map<String, String> heapMessages = new LinkedHashMap<>();
        private boolean tosOverflow = false;
        private final Map<String, String> fileMessages = new LinkedHashMap<>();

        public boolean hasError() {
            return !heapMessages.isEmpty()
                    || tosOverflow
                    || !fileMessages.isEmpty();
        }

        public Set<String> getMessages() {
            Set<String> messages = new LinkedHashSet<>(heapMessages.values());
            // The overflow warning is left out whenever a gmon.out heap failure was recorded.
            if (tosOverflow && !heapMessages.containsKey("gmon.out")) {
                messages.add("gmon.out may be incomplete, because the call-arc "
                        + "table overflowed (tos overflow); some call "
                        + "relations were lost.");
            }
            // skip fileMessages covered by heapMessages
            for (Map.Entry<String, String> entry : fileMessages.entrySet()) {
                // A file that failed for lack of heap is not reported again as an open failure:
                // with heap key gmon.out, the line "Unable to open gmon.out file" adds nothing.
                if (!heapMessages.containsKey(entry.getKey())) {
                    messages.add(entry.getValue());
                }
            }
            return messages;
        }
    }

    /**
     * Returns an empty Result, with hasError false, for null or empty input.
     */
    public static Result diagnose(String log) {
        Result result = new Result();
        if (log == null || log.isEmpty()) {
            return result;
        }

        // \R splits on any line break sequence, so logs with \r\n endings work too; each line goes
        // to the first category it matches because every earlier branch ends in continue.
        for (String line : log.split("\\R")) {
            String text = line.trim();
            if (text.isEmpty()) {
                continue;
            }

            // gmon.out failure
            if (containsAny(text, HEAP_ERROR_KEYWORDS)) {
                String key = "gmon.out";
                result.heapMessages.put(key,
                        "Failed to generate " + key
                        + ", " + REASON_HEAP + ".");
                continue;
            }

            // .gcda buffer allocation failure
            int gcdaIdx = text.indexOf(GCDA_ALLOC_KEYWORD);
            if (gcdaIdx >= 0) {
                String tail = text.substring(
                        gcdaIdx + GCDA_ALLOC_KEYWORD.length()).trim();
                // For "Can't allocate gcda buffer for main.gcda" the key is main.gcda; with
                // nothing after the keyword, a generic .gcda key is used.
                String key = tail.isEmpty() ? ".gcda file" : tail;
                result.heapMessages.put(key,
                        "Failed to generate " + key
                        + ", " + REASON_HEAP + ".");
                continue;
            }

            // may be incomplete
            if (containsAny(text, TOS_OVERFLOW_KEYWORDS)) {
                result.tosOverflow = true;
                continue;
            }

            // file generation (semihosting / file open) failure
            int openIdx = text.indexOf(FILE_ERROR_KEYWORD);
            if (openIdx >= 0) {
                String tail = text.substring(
                        openIdx + FILE_ERROR_KEYWORD.length()).trim();
                // Strip a trailing " file" suffix (e.g. "gmon.out file")
                if (tail.endsWith(" file")) {
                    tail = tail.substring(0,
                            tail.length() - " file".length()).trim();
                }
                String key = tail.isEmpty() ? "gmon.out / .gcda file" : tail;
                result.fileMessages.put(key,
                        "Failed to generate " + key
                        + ", " + REASON_OPEN + ".");
            }
        }
        return result;
    }

    public static String buildMessage(Result result) {
        StringBuilder msg = new StringBuilder();
        for (String message : result.getMessages()) {
            msg.append(message).append('\n');
        }
        // trim drops the final newline; with no messages the result is an empty string.
        return msg.toString().trim();
    }

    /**
     * Plain case-sensitive substring search that returns at the first keyword found.
     */
    private static boolean containsAny(String text, String[] keywords) {
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
