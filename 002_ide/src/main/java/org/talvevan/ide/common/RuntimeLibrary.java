/*
 * Holds fixed tables of runtime-library choices, tuning targets and code models, and moves the
 * chosen runtime-library linker flags into a project's build configuration. handleRuntimeLibrary
 * splits a flag string into its known runtime-library flags, and getRL reassembles such a list in
 * one fixed order so it can be compared exactly with the table entries. setRuntimeLibrary passes
 * that ordered string to setRLValue. setRLValue strips old runtime-library flags from several
 * free-text option strings of the given project and configuration. It then either stores a table
 * value in the optimization option string and clears the matching boolean options, or, for any
 * other string, turns on the boolean options whose flags it contains.
 */
package org.talvevan.ide.common;

import java.util.ArrayList;

import org.talvevan.ide.util.riscv.GetStringOptionByID;
import org.talvevan.ide.util.riscv.SetBooleanOptionByID;
import org.talvevan.ide.util.riscv.SetStringOptionByID;

/**
 * Manage the runtime library.
 *
 */
public class RuntimeLibrary {

    /**
     * Rows are {key, description, flag string}. Each flag string is written in the order getRL
     * emits, so splitting it with handleRuntimeLibrary and rejoining it with getRL gives back the
     * same text; for example, newlib_fast comes back as nano, nosys, printf, scanf from slots 0,
     * 1, 8 and 9.
     */
    public static String[][] ProListNewlib = { { "newlib_full", "newlib with full feature", "--specs=nosys.specs" },
            { "newlib_fast", "newlib nano with printf/scanf float",
                    "--specs=nano.specs --specs=nosys.specs -u _printf_float -u _scanf_float" },
            { "newlib_small", "newlib nano with printf float",
                    "--specs=nano.specs --specs=nosys.specs -u _printf_float" },
            { "newlib_nano", "newlib nano without printf/scanf float", "--specs=nano.specs --specs=nosys.specs" },
            { "nostd",
                    "no std c library will be used, and don't search the standard system directories for header files",
                    "--nostdinc" },
            { "nospec", "no std c library will be used, not pass any --specs options", "" } };

    /**
     * Same row layout as ProListNewlib, covering the libncrt choices plus the shared nostd and
     * nospec rows.
     */
    public static String[][] ProListLibncrt = { { "libncrt_fast", "nuclei c runtime library, optimized for speed",
            "--specs=libncrt_fast.specs" },
            { "libncrt_balanced", "nuclei c runtime library, balanced, full feature",
                    "--specs=libncrt_balanced.specs" },
            { "libncrt_small", "nuclei c runtime library, optimized for size, full feature",
                    "--specs=libncrt_small.specs" },
            { "libncrt_nano", "nuclei c runtime library, optimized for size, no float support",
                    "--specs=libncrt_nano.specs" },
            { "libncrt_pico", "nuclei c runtime library, optimized for size, no long/long long support",
                    "--specs=libncrt_pico.specs" },
            { "nostd",
                    "no std c library will be used, and don't search the standard system directories for header files",
                    "--nostdinc" },
            { "nospec", "no std c library will be used, not pass any --specs options", "" } };

    /**
     * Union of both tables, with nostd and nospec listed once; it is returned whenever the current
     * flags do not identify one family.
     */
    public static String[][] ProListDefault = {

            { "newlib_full", "newlib with full feature", "--specs=nosys.specs" },
            { "newlib_fast", "newlib nano with printf/scanf float",
                    "--specs=nano.specs --specs=nosys.specs -u _printf_float -u _scanf_float" },
            { "newlib_small", "newlib nano with printf float",
                    "--specs=nano.specs --specs=nosys.specs -u _printf_float" },
            { "newlib_nano", "newlib nano without printf/scanf float", "--specs=nano.specs --specs=nosys.specs" },
            { "libncrt_fast", "nuclei c runtime library, optimized for speed", "--specs=libncrt_fast.specs" },
            { "libncrt_balanced", "nuclei c runtime library, balanced, full feature",
                    "--specs=libncrt_balanced.specs" },
            { "libncrt_small", "nuclei c runtime library, optimized for size, full feature",
                    "--specs=libncrt_small.specs" },
            { "libncrt_nano", "nuclei c runtime library, optimized for size, no float support",
                    "--specs=libncrt_nano.specs" },
            { "libncrt_pico", "nuclei c runtime library, optimized for size, no long/long long support",
                    "--specs=libncrt_pico.specs" },
            { "nostd",
                    "no std c library will be used, and don't search the standard system directories for header files",
                    "--nostdinc" },
            { "nospec", "no std c library will be used, not pass any --specs options", "" }

    };

    /**
     * Rows are {key, display label}, led by the toolchain default.
     */
    public static String[][] TuneDefault = {
            {"default",  "Toolchain default"},
            {"n100series",    "Nuclei 100 series (-mtune=nuclei-100-series)"},
            {"n200series",    "Nuclei 200 series (-mtune=nuclei-200-series)"},
            {"n300series",    "Nuclei 300 series (-mtune=nuclei-300-series)"},
            {"n600series",     "Nuclei 600 series (-mtune=nuclei-600-series)"},
            {"n900series",     "Nuclei 900 series (-mtune=nuclei-900-series)"},
            {"n1000series",     "Nuclei 1000 series (-mtune=nuclei-1000-series)"},
            {"n1000-3wseries",     "Nuclei 1000-3w series (-mtune=nuclei-1000-3w-series)"},
            {"n1000-4wseries",     "Nuclei 1000-4w series (-mtune=nuclei-1000-4w-series)"},
            {"rocket",     "Rocket (-mtune=rocket)"},
            {"generic", "Generic (-mtune=generic) DEPRECATED"},
            {"size", "Size (-mtune=size)"},
    };

    /**
     * Rows are {key, display label} for the code model choice, led by the toolchain default.
     */
    public static String[][] CodeModelDefault = {
            {"default",  "Toolchain default"},
            {"any",    "Medium Any (-mcmodel=medany)"},
            {"low",     "Medium Low (-mcmodel=medlow)"},
    };

    /**
     * Picks which table to offer from the current runtime-library flag string, matched exactly
     * against the third column of each row.
     */
    public static String[][] getNewLIBList(String defines) {
        // The strings "--nostdinc" and "" occur in both family tables, so they cannot identify one
        // family and fall back to the full list; null is tested before length so it is never
        // dereferenced.
        if (defines == null || defines.length() <= 0 || defines.equals("--nostdinc"))
            return ProListDefault;
        else {
            // Newlib is checked first, and an exact match is needed, so "--specs=nosys.specs
            // --specs=nano.specs" matches neither table and ends at the default.
            for (int i = 0; i < ProListNewlib.length; i++) {
                if (ProListNewlib[i][2].equals(defines))
                    return ProListNewlib;
            }
            for (int i = 0; i < ProListLibncrt.length; i++) {
                if (ProListLibncrt[i][2].equals(defines))
                    return ProListLibncrt;
            }
        }
        return ProListDefault;
    }

    /**
     * Collects the recognised runtime-library flags found in defines, which must not be null;
     * other tokens are ignored, and a spec flag present twice is added twice. Example: "-O2
     * --specs=nano.specs -u _printf_float" yields ["-u _printf_float", "--specs=nano.specs"].
     */
    public static ArrayList<String> handleRuntimeLibrary(String defines) throws Exception {
        ArrayList<String> arrRuntimeLibrary = new ArrayList<>();
        // The two -u flags contain a space, so they are pulled out as whole substrings before the
        // split; split, they would become "-u" and a symbol that match no case. Each comes first
        // in the result and is recorded once even if repeated.
        if (defines.contains("-u _printf_float")) {
            arrRuntimeLibrary.add("-u _printf_float");
            defines = defines.replace("-u _printf_float", "");
        }
        if (defines.contains("-u _scanf_float")) {
            arrRuntimeLibrary.add("-u _scanf_float");
            defines = defines.replace("-u _scanf_float", "");
        }
        // Splitting on single spaces leaves empty tokens where spaces were doubled, and those fall
        // through the switch unmatched.
        String[] flags_arr = defines.split(" ");
        for (String flag : flags_arr) {
            switch (flag) {
                case "--specs=nano.specs":
                case "--specs=nosys.specs":
                case "--specs=libncrt_fast.specs":
                case "--specs=libncrt_balanced.specs":
                case "--specs=libncrt_small.specs":
                case "--specs=libncrt_nano.specs":
                case "--specs=libncrt_pico.specs":
                case "--nostdinc":
                    arrRuntimeLibrary.add(flag);
                    defines = defines.replace(flag, "").replace("  ", " ");
                    break;
            }
        }
        return arrRuntimeLibrary;
    }

    /**
     * Rebuilds a flag string by putting each known flag into a fixed slot, so the output order
     * does not depend on the input order, duplicates collapse and unknown entries are dropped; an
     * empty list yields "" rather than null.
     */
    public static String getRL(ArrayList<String> arrRuntimeLibrary) throws Exception {
        String strRuntimeLibrary = null;
        // Slot order is nano, nosys, the five libncrt specs, --nostdinc, printf float, scanf
        // float, and the table flag strings follow this order.
        String[] commands = new String[10];
        for (String command : arrRuntimeLibrary) {
            switch (command) {
                case "--specs=nano.specs":
                    commands[0] = command;
                    break;
                case "--specs=nosys.specs":
                    commands[1] = command;
                    break;
                case "--specs=libncrt_fast.specs":
                    commands[2] = command;
                    break;
                case "--specs=libncrt_balanced.specs":
                    commands[3] = command;
                    break;
                case "--specs=libncrt_small.specs":
                    commands[4] = command;
                    break;
                case "--specs=libncrt_nano.specs":
                    commands[5] = command;
                    break;
                case "--specs=libncrt_pico.specs":
                    commands[6] = command;
                    break;
                case "--nostdinc":
                    commands[7] = command;
                    break;
                case "-u _printf_float":
                    commands[8] = command;
                    break;
                case "-u _scanf_float":
                    commands[9] = command;
                    break;
            }
        }
        StringBuffer strRL = new StringBuffer();
        // Unfilled slots stay null and are skipped. Example: ["-u _printf_float",
        // "--specs=nosys.specs", "--specs=nano.specs"] joins to "--specs=nano.specs
        // --specs=nosys.specs -u _printf_float", the newlib_small value.
        for (String c : commands) {
            if (c == null || c.length() == 0)
                continue;
            strRL.append(c).append(" ");
        }
        strRuntimeLibrary = strRL.toString().replaceAll("  ", " ").trim();
        return strRuntimeLibrary;
    }

    /**
     * Applies a runtime-library choice given as a flag list, putting it in getRL's fixed order
     * first so setRLValue can recognise table values.
     */
    public static void setRuntimeLibrary(String projName, String confActive, ArrayList<String> arrRuntimeLibrary)
            throws Exception {
        String strRuntimeLibrary = getRL(arrRuntimeLibrary);

        // An empty result, for example "nospec", removes the old runtime-library flags.
        if (strRuntimeLibrary != null) {
            setRLValue(projName, confActive, strRuntimeLibrary);
        }
    }

    /**
     * True only when the string equals one of the eleven table flag strings exactly, including ""
     * for nospec; order matters, so "--specs=nosys.specs --specs=nano.specs" returns false.
     */
    public static boolean isRLValue(String strRuntimeLibrary) throws Exception {
        String Newlib_full = "--specs=nosys.specs";
        String Newlib_fast = "--specs=nano.specs --specs=nosys.specs -u _printf_float -u _scanf_float";
        String Newlib_small = "--specs=nano.specs --specs=nosys.specs -u _printf_float";
        String Newlib_nano = "--specs=nano.specs --specs=nosys.specs";
        String Libncrt_fast = "--specs=libncrt_fast.specs";
        String Libncrt_balanced = "--specs=libncrt_balanced.specs";
        String Libncrt_small = "--specs=libncrt_small.specs";
        String Libncrt_nano = "--specs=libncrt_nano.specs";
        String Libncrt_pico = "--specs=libncrt_pico.specs";
        String nostandard = "--nostdinc";
        String nospec = "";

        return (strRuntimeLibrary.equals(Newlib_full) || strRuntimeLibrary.equals(Newlib_fast)
                || strRuntimeLibrary.equals(Newlib_small) || strRuntimeLibrary.equals(Newlib_nano)
                || strRuntimeLibrary.equals(Libncrt_fast) || strRuntimeLibrary.equals(Libncrt_balanced)
                || strRuntimeLibrary.equals(Libncrt_small) || strRuntimeLibrary.equals(Libncrt_nano)
                || strRuntimeLibrary.equals(Libncrt_pico) || strRuntimeLibrary.equals(nostandard)
                || strRuntimeLibrary.equals(nospec));

    }

    /**
     * Each option string is read afresh through a new GetStringOptionByID for projName and
     * confActive, and a null string is left untouched.
     */
    public static void setRLValue(String projName, String confActive, String strRuntimeLibrary) throws Exception {
        String newStrRLValueString = "";
        // Removes every occurrence of each recognised runtime-library flag from the target option
        // string and writes it back only if something changed; the result is not trimmed, so
        // spaces where flags stood remain.
        String oldTargetOther = new GetStringOptionByID(projName, confActive).getTargetOther();
        String newTargetOther = oldTargetOther;
        if (newTargetOther != null) {
            ArrayList<String> arrRuntimeLibrary = handleRuntimeLibrary(newTargetOther);
            for (String command : arrRuntimeLibrary) {
                if (newTargetOther.contains(command)) {
                    newTargetOther = newTargetOther.replace(command, "");
                }
            }
            if (!newTargetOther.equals(oldTargetOther)) {
                new SetStringOptionByID(projName, confActive).setTargetOther(newTargetOther);
            }
        }

        // Same stripping for the warnings option string.
        String oldWarningsOther = new GetStringOptionByID(projName, confActive).getWarningsOther();
        String newWarningsOther = oldWarningsOther;
        if (newWarningsOther != null) {
            ArrayList<String> arrRuntimeLibrary = handleRuntimeLibrary(newWarningsOther);
            for (String command : arrRuntimeLibrary) {
                if (newWarningsOther.contains(command)) {
                    newWarningsOther = newWarningsOther.replace(command, "");
                }
            }
            if (!newWarningsOther.equals(oldWarningsOther)) {
                new SetStringOptionByID(projName, confActive).setWarningsOther(newWarningsOther);
            }
        }

        // Same again for the debugging option string, so after these three steps none of them
        // carries a recognised runtime-library flag.
        String oldDebuggingOther = new GetStringOptionByID(projName, confActive).getDebuggingOther();
        String newDebuggingOther = oldDebuggingOther;
        if (newDebuggingOther != null) {
            ArrayList<String> arrRuntimeLibrary = handleRuntimeLibrary(newDebuggingOther);
            for (String command : arrRuntimeLibrary) {
                if (newDebuggingOther.contains(command)) {
                    newDebuggingOther = newDebuggingOther.replace(command, "");
                }
            }
            if (!newDebuggingOther.equals(oldDebuggingOther)) {
                new SetStringOptionByID(projName, confActive).setDebuggingOther(newDebuggingOther);
            }
        }

        // A table value goes into the optimization option string, replacing any recognised flags
        // already there.
        if (isRLValue(strRuntimeLibrary)) {
            String oldStrRLValueString = new GetStringOptionByID(projName, confActive).getOptimizationOther();
            if (oldStrRLValueString != null) {
                ArrayList<String> arrRuntimeLibrary = handleRuntimeLibrary(oldStrRLValueString);
                for (String command : arrRuntimeLibrary) {
                    if (oldStrRLValueString.contains(command)) {
                        oldStrRLValueString = oldStrRLValueString.replace(command, "");
                    }
                }
                // Example: old "-O2 --specs=nosys.specs" with new "--specs=libncrt_small.specs"
                // gives "-O2 " + " " + new, which the collapse below turns into "-O2
                // --specs=libncrt_small.specs".
                newStrRLValueString = oldStrRLValueString + " " + strRuntimeLibrary;
            } else {
                newStrRLValueString = strRuntimeLibrary;
            }
            // One pass of replaceAll turns each pair of spaces into one. trim removes the leading
            // space left when the old string held only flags, and the trailing one left when "" is
            // appended for nospec.
            newStrRLValueString = newStrRLValueString.replaceAll("  ", " ").trim();
            new SetStringOptionByID(projName, confActive).setOptimizationOther(newStrRLValueString);

            // With the flags now held in the optimization string, the four boolean options for
            // printf float, scanf float, newlib nano and nosys are set false.
            new SetBooleanOptionByID(projName, confActive).setLinkerUseprintffloat("false");
            new SetBooleanOptionByID(projName, confActive).setLinkerUsercanffloat("false");
            new SetBooleanOptionByID(projName, confActive).setLinkerUsernewlibnano("false");
            new SetBooleanOptionByID(projName, confActive).setUserNewlibnosys("false");
        } else {
            // A value outside the tables leaves the optimization string unchanged and only
            // switches on the boolean options whose flag text it contains; options for absent
            // flags keep their previous state.
            if (strRuntimeLibrary.contains("-u _printf_float"))
                new SetBooleanOptionByID(projName, confActive).setLinkerUseprintffloat("true");
            if (strRuntimeLibrary.contains("-u _scanf_float"))
                new SetBooleanOptionByID(projName, confActive).setLinkerUsercanffloat("true");
            if (strRuntimeLibrary.contains("--specs=nano.specs"))
                new SetBooleanOptionByID(projName, confActive).setLinkerUsernewlibnano("true");
            if (strRuntimeLibrary.contains("--specs=nosys.specs"))
                new SetBooleanOptionByID(projName, confActive).setUserNewlibnosys("true");
        }
    }
}
