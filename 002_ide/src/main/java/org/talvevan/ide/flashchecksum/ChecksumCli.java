/*
 * Parses command-line arguments into a ChecksumOptions, optionally copies the input image to an
 * output path, and passes the target file to FlashChecksumProcessor.process, then prints its
 * messages and report. Arguments are read in a single pass. The checksum spec is applied before
 * the fill spec, so a range given with --fill replaces the one in --checksum. Every usage or I/O
 * problem is raised as an IOException and becomes exit code 1 with an error line on standard
 * error.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Command line front end of the checksum tool. It drives
 * {@link FlashChecksumProcessor} to patch an image file.
 */
public final class ChecksumCli {

    /**
     * Exit codes are 0 on success or explicit help, 1 on any error or a skipped target, and 2 when
     * run without arguments.
     */
    private static final int EXIT_OK = 0;
    private static final int EXIT_ERROR = 1;
    private static final int EXIT_USAGE = 2;

    private ChecksumCli() {
    }

    /**
     * Run the checksum tool.
     *
     * @param args command line arguments, see {@link #printUsage(PrintStream)}
     * @param out  sink for the informational output
     * @return the process exit code
     */
    public static int run(String[] args, PrintStream out) {
        // Declared outside the try so the catch can decide whether to print the stack trace. It is
        // only true if --verbose was parsed before the failure.
        boolean verbose = false;
        try {
            // Help is honoured wherever -h or --help appears, even as the value of another option,
            // and it takes precedence over all other arguments.
            if (args.length == 0 || hasHelp(args)) {
                printUsage(out);
                return args.length == 0 ? EXIT_USAGE : EXIT_OK;
            }

            Path input = null;
            Path output = null;
            String checksumSpec = null;
            String fillSpec = null;
            boolean dryRun = false;

            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.equals("--checksum")) {
                    // requireValue consumes the next argument whatever it looks like, so
                    // --checksum --dry-run takes --dry-run as the spec.
                    checksumSpec = requireValue(args, ++i, arg);
                } else if (arg.startsWith("--checksum=")) {
                    checksumSpec = arg.substring("--checksum=".length());
                } else if (arg.equals("--fill")) {
                    fillSpec = requireValue(args, ++i, arg);
                } else if (arg.startsWith("--fill=")) {
                    fillSpec = arg.substring("--fill=".length());
                } else if (arg.equals("-o") || arg.equals("--output")) {
                    output = Paths.get(requireValue(args, ++i, arg));
                } else if (arg.equals("--dry-run")) {
                    dryRun = true;
                } else if (arg.equals("--verbose")) {
                    verbose = true;
                } else if (arg.startsWith("-")) {
                    throw new IOException("unknown option '" + arg + "'");
                } else if (input == null) {
                    input = Paths.get(arg);
                } else {
                    throw new IOException("unexpected extra argument '" + arg + "'");
                }
            }

            if (input == null) {
                throw new IOException("no input file given");
            }
            if (checksumSpec == null) {
                throw new IOException("no --checksum given");
            }
            // This check comes before spec parsing, so a missing file is reported even when the
            // spec is also bad.
            if (!Files.exists(input)) {
                throw new IOException("input file does not exist: " + input);
            }

            ChecksumOptions options = new ChecksumOptions();
            applyChecksum(options, checksumSpec);
            // Both appliers set the start and end addresses, so calling applyFill second lets its
            // range win.
            if (fillSpec != null) {
                applyFill(options, fillSpec);
            }

            // patch a copy or the input itself
            Path target = input;
            // Absolute paths are compared so that -o naming the input itself patches in place
            // rather than copying the file onto itself. An existing output is overwritten. The
            // copy is made before processing, so it remains even on a dry run or a skip.
            if (output != null && !output.toAbsolutePath().equals(input.toAbsolutePath())) {
                Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
                target = output;
            }

            FlashChecksumProcessor.Result result = FlashChecksumProcessor.process(target, options, dryRun);
            for (FlashChecksumProcessor.Message message : result.getMessages()) {
                // Each message is printed as its severity, followed by ": " and the text only when
                // the text is non-empty.
                out.println(message.getSeverity()
                        + (message.getText().isEmpty() ? "" : ": ") + message.getText());
            }
            // A skipped target counts as failure: the report is not printed and the exit code is
            // 1.
            if (result.isSkipped()) {
                System.err.println("skipped: " + target);
                return EXIT_ERROR;
            }
            if (result.getReport() != null) {
                out.println(result.getReport());
            }
            // The summary describes the enum entry; for CUSTOM it is the fixed hint, not the
            // polynomial from the spec.
            if (verbose) {
                ChecksumAlgorithm algorithm = options.getAlgorithm();
                out.println("algorithm parameters: " + algorithm.getParametersSummary());
            }
            return EXIT_OK;
        } catch (IOException e) {
            System.err.println("error: " + e.getMessage());
            if (verbose) {
                e.printStackTrace(System.err);
            }
            return EXIT_ERROR;
        }
    }

    /**
     * Command line entry point which terminates the JVM with the exit code.
     */
    public static void main(String[] args) {
        System.exit(run(args, System.out));
    }

    private static boolean hasHelp(String[] args) {
        for (String arg : args) {
            if (arg.equals("-h") || arg.equals("--help")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The index is the already incremented position, so a value missing at the end of args yields
     * the option-specific error.
     */
    private static String requireValue(String[] args, int index, String option) throws IOException {
        if (index >= args.length) {
            throw new IOException("option '" + option + "' requires a value");
        }
        return args[index];
    }

    /**
     * Parse the {@code --checksum} value, see {@link #printUsage(PrintStream)}.
     */
    private static void applyChecksum(ChecksumOptions options, String spec) throws IOException {
        // Example: __checksum:4,crc32:1x,0xFFFF;0x0:0x1FFFF splits into a main part and one range.
        // The main part then splits into the tokens __checksum:4, crc32:1x and 0xFFFF.
        String[] semicolons = spec.split(";");
        String main = semicolons[0];

        // only the first range is applied
        if (semicolons.length > 1) {
            String[] bounds = splitRange(semicolons[1]);
            options.setStartAddress(bounds[0].trim());
            options.setEndAddress(bounds[1].trim());
        }
        if (semicolons.length > 2) {
            System.err.println("note: only the first range is used, ignoring "
                    + (semicolons.length - 2) + " extra range(s)");
        }

        String[] tokens = main.split(",");
        if (tokens.length < 2) {
            throw new IOException("bad --checksum syntax '" + spec
                    + "'; expected sym:size,algo[:flags][,start][;range]");
        }

        String[] symSize = tokens[0].split(":");
        // String.split drops trailing empty fields, so "sym:" with no size yields one field and
        // fails here. ":4" keeps an empty symbol, which leaves the symbol unset below.
        if (symSize.length < 2) {
            throw new IOException("bad --checksum symbol/size '" + tokens[0] + "'; expected sym:size");
        }
        String symbolText = symSize[0].trim();
        String sizeText = symSize[1].trim();

        String[] algoFlags = tokens[1].split(":");
        ChecksumAlgorithm algorithm = parseAlgorithm(options, algoFlags[0].trim());
        // Set first so that the symbol, size, flags and initial value parsed afterwards have the
        // last word on any value it sets.
        options.setAlgorithmWithDefaults(algorithm);
        if (!symbolText.isEmpty()) {
            options.setChecksumSymbol(symbolText);
        }
        if (!sizeText.isEmpty()) {
            int size = parseInt(sizeText, "checksum size");
            // Integer.decode also accepts forms such as 0x4, but only sizes passing isValidSize
            // get through.
            if (!ChecksumOptions.isValidSize(size)) {
                throw new IOException("unsupported checksum size " + size + " (use 1, 2, 4 or 8)");
            }
            options.setSize(size);
        }
        // Flags come after the algorithm is set because applyFlags reads it to decide whether a, m
        // and z are allowed.
        if (algoFlags.length > 1) {
            applyFlags(options, algoFlags[1].trim());
        }

        // A fourth or later token is ignored, and an empty third token leaves the initial value as
        // set so far.
        if (tokens.length > 2 && !tokens[2].trim().isEmpty()) {
            options.setInitialValue(tokens[2].trim());
        }
        // Fill is enabled here as well, even when no --fill option follows.
        options.setEnabled(true);
        options.setFillEnabled(true);
    }

    private static ChecksumAlgorithm parseAlgorithm(ChecksumOptions options, String algo)
            throws IOException {
        String lower = algo.toLowerCase();
        // The crc= prefix is matched case-insensitively, but the polynomial text is taken from the
        // original string and passed on with its case unchanged.
        if (lower.startsWith("crc=")) {
            options.setCustomPolynomial(algo.substring("crc=".length()));
            return ChecksumAlgorithm.CUSTOM;
        }
        // The short names map to fixed entries: crc16 to CRC16_CCITT and sum8wide to SUM16.
        switch (lower) {
            case "sum": return ChecksumAlgorithm.SUM8;
            case "sum8wide": return ChecksumAlgorithm.SUM16;
            case "sum32": return ChecksumAlgorithm.SUM32;
            case "crc8": return ChecksumAlgorithm.CRC8;
            case "crc16": return ChecksumAlgorithm.CRC16_CCITT;
            case "crc32": return ChecksumAlgorithm.CRC32;
            case "crc32c": return ChecksumAlgorithm.CRC32C;
            case "crc64iso": return ChecksumAlgorithm.CRC64_ISO;
            case "crc64ecma": return ChecksumAlgorithm.CRC64_ECMA;
            default:
                // fromId is case-sensitive and falls back to CRC32, so an entry id is accepted
                // only as written, for example CRC16_MODBUS. Anything else returns CRC32, whose id
                // differs from the input and raises the error.
                ChecksumAlgorithm byId = ChecksumAlgorithm.fromId(algo);
                if (!byId.getId().equalsIgnoreCase(algo)) {
                    throw new IOException("unknown algorithm '" + algo + "'");
                }
                return byId;
        }
    }

    private static void applyFlags(ChecksumOptions options, String flags) throws IOException {
        boolean custom = options.getAlgorithm().isCustom();
        // Flags apply left to right and later ones win, so "12" ends with a TWOS complement and
        // "ip" with the value prefixed as input.
        for (char c : flags.toCharArray()) {
            switch (c) {
                case '1': options.setComplement("ONES"); break;
                case '2': options.setComplement("TWOS"); break;
                // Unit sizes are set in bits; compute later limits them to the register width.
                case 'W': options.setUnitSize(16); break;
                case 'L': options.setUnitSize(32); break;
                case 'Q': options.setUnitSize(64); break;
                case 'r': options.setReverseByteOrderInWord(true); break;
                case 'x': options.setByteOrder("BIG"); break;
                case 'i': options.setUseAsInput(false); break;
                case 'p': options.setUseAsInput(true); break;
                // For standard algorithms m is accepted and ignored, while a and z are rejected by
                // requireCustom.
                case 'm':
                    if (custom) {
                        options.setCustomRefin(true);
                        options.setCustomRefout(true);
                    }
                    break;
                case 'a':
                    requireCustom(custom, 'a');
                    options.setCustomRefin(true);
                    options.setCustomRefout(false);
                    break;
                case 'z':
                    requireCustom(custom, 'z');
                    options.setCustomRefin(false);
                    options.setCustomRefout(true);
                    break;
                default:
                    throw new IOException("unknown checksum flag '" + c + "'");
            }
        }
    }

    private static void requireCustom(boolean custom, char flag) throws IOException {
        if (!custom) {
            throw new IOException("flag '" + flag + "' needs the custom algorithm"
                    + " (crc=<poly>); the bit order of the standard algorithms"
                    + " is fixed by their definition");
        }
    }

    /**
     * Parse the {@code --fill} value, {@code [pattern;]<start>:<end>}.
     */
    private static void applyFill(ChecksumOptions options, String spec) throws IOException {
        String range;
        // With a pattern, parts after the second are ignored. Without one, the single part must
        // itself be a range.
        String[] parts = spec.split(";");
        if (parts.length >= 2) {
            options.setFillPattern(parts[0].trim());
            range = parts[1];
        } else {
            range = parts[0];
        }
        String[] bounds = splitRange(range);
        options.setStartAddress(bounds[0].trim());
        options.setEndAddress(bounds[1].trim());
    }

    private static String[] splitRange(String range) throws IOException {
        // A split limit of 2 keeps everything after the first colon, including an empty end:
        // "0x0:" gives 0x0 and an empty string.
        if (range.contains(":")) {
            return range.split(":", 2);
        }
        // also accept start-end by splitting on a dash between the two values
        for (int i = 1; i < range.length() - 1; i++) {
            // The scan skips the first and last characters, so a leading dash is never the
            // separator, and a dash next to whitespace does not count. For example, 0x100-0x1FF
            // gives 0x100 and 0x1FF.
            if (range.charAt(i) == '-' && !Character.isWhitespace(range.charAt(i - 1))
                    && !Character.isWhitespace(range.charAt(i + 1))) {
                return new String[] {range.substring(0, i), range.substring(i + 1)};
            }
        }
        throw new IOException("range must be given as start:end"
                + " (e.g. 0x80000000:0x80001FFF)");
    }

    private static int parseInt(String text, String what) throws IOException {
        try {
            // Integer.decode reads decimal, 0x or # hex, and leading-zero octal, so 010 parses as
            // 8. A bad number is rethrown as an IOException so it takes the common error path.
            return Integer.decode(text);
        } catch (NumberFormatException e) {
            throw new IOException("invalid " + what + " '" + text + "'");
        }
    }

    private static void printUsage(PrintStream out) {
        // The help lists the short algorithm names and flags that parseAlgorithm and applyFlags
        // accept, so it has to change along with them.
        out.println("Usage: ChecksumCli <input> --checksum spec [--fill spec]"
                + " [-o output] [--dry-run] [--verbose]");
        out.println();
        out.println("  --checksum sym:size,algo[:flags][,start][;range]");
        out.println("      sym    checksum symbol (default __checksum)");
        out.println("      size   1, 2, 4 or 8 bytes");
        out.println("      algo   sum, sum8wide, sum32, crc8, crc16, crc32, crc32c,");
        out.println("             crc64iso, crc64ecma, crc=<poly>");
        out.println("      flags  1|2 complement, a|m|z bit order (a/z need crc=<poly>),");
        out.println("             r reverse byte order in word, x big endian output,");
        out.println("             i|p initial value normally / prefixed as input,");
        out.println("             W|L|Q unit length 2/4/8 bytes");
        out.println("      start  initial value (hex)");
        out.println("      range  start:end (hex literals or linker symbols)");
        out.println("  --fill pattern;range   fill pattern for gaps inside the range");
        out.println("  -o, --output < file>    write to a copy instead of patching in place");
        out.println("  --dry-run              compute and report without writing");
        out.println("  --verbose              print the algorithm parameters");
        out.println();
        out.println("Example:");
        out.println("  ChecksumCli app.elf --checksum \"__checksum:4,crc32;0x0:0x1FFFF\" --fill \"0xFF;0x0:0x1FFFF\"");
    }
}
