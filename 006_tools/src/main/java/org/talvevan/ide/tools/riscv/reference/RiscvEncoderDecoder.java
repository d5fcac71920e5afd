/*
 * Translates between 32-bit RISC-V instruction words and assembly text using a shared table of
 * instruction entries, each with a mnemonic, a MASK, a MATCH and a format type. Decoding cleans
 * and pads the hex input, then tests it against every entry whose masked bits equal its MATCH. It
 * renders the operands for each match according to the format, using the register name tables.
 * Encoding finds the first entry with the given mnemonic, starts from its MATCH value and ORs
 * operand fields parsed from the text into place. Both directions report problems in the error
 * field of a result object instead of throwing, so callers check isSuccess before reading the
 * other fields.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.util.ArrayList;
import java.util.List;

/**
 * RISC-V 指令编码解码器
 * <p>
 * 支持：
 * - 根据 MASK/MATCH 从十六进制指令解码汇编
 * - 从汇编编码为十六进制指令
 */
public class RiscvEncoderDecoder {

    /**
     * Both directions scan this table in list order, so that order fixes the order of decodeAll's
     * results and which entry encode picks when several share a mnemonic; the list reference is
     * stored as passed.
     */
    private final List<RiscvReferenceView.InstructionEntry> instructions;

    public RiscvEncoderDecoder(List<RiscvReferenceView.InstructionEntry> instructions) {
        this.instructions = instructions;
    }

    // ==================== 解码结果 ====================

    public static class DecodeResult {
        public String input;        // 输入的十六进制
        public String hexValue;     // 规范化输出
        public String binaryValue;  // 二进制表示
        public String assembly;     // 汇编文本
        public String error;        // 错误信息
        public RiscvReferenceView.InstructionEntry instruction; // 匹配的指令

        /**
         * Success means only that error is null; on an unknown-instruction error hexValue and
         * binaryValue are still filled, but for malformed hex they stay null.
         */
        public boolean isSuccess() {
            return error == null;
        }
    }

    // ==================== 编码结果 ====================

    public static class EncodeResult {
        public String input;        // 输入的汇编
        public String hexValue;     // 十六进制输出
        public String binaryValue;  // 二进制表示
        public String error;        // 错误信息
        public RiscvReferenceView.InstructionEntry instruction; // 使用的指令

        /**
         * Only a null error means success; on any error hexValue and binaryValue stay null, while
         * instruction is already set once the mnemonic lookup has succeeded.
         */
        public boolean isSuccess() {
            return error == null;
        }
    }

    // ==================== 解码方法 ====================

    /**
     * 解码十六进制指令
     * @param hexInstruction 十六进制指令字符串 (如 "ADD00033" 或 "0xADD00033")
     * @return 解码结果
     */
    public DecodeResult decode(String hexInstruction) {
        // decodeAll always returns at least one element, either a match or a single error result,
        // so get(0) cannot fail; when several entries match, the first in table order is returned.
        List<DecodeResult> results = decodeAll(hexInstruction);
        return results.get(0);
    }

    /**
     * 解码十六进制指令，返回所有匹配结果
     * @param hexInstruction 十六进制指令字符串
     * @return 所有匹配的解码结果
     */
    public List<DecodeResult> decodeAll(String hexInstruction) {
        List<DecodeResult> results = new ArrayList<>();
        // Prepared up front but added to the list only on a failure path, so a successful decode
        // never contains it.
        DecodeResult error = new DecodeResult();
        error.input = hexInstruction;

        // 解析十六进制
        String cleanHex = hexInstruction.trim()
                .replace("0x", "")
                .replace("0X", "")
                .replace("_", "");

        // 验证格式
        if (!cleanHex.matches("[0-9A-Fa-f]+")) {
            // Reached when anything other than hex digits remains after trimming and removing
            // every "0x", "0X" and "_"; for example "0x00A0_0513" passes as "00A00513", while
            // "addi" or an empty string fails.
            error.error = "Invalid hex format: " + hexInstruction;
            results.add(error);
            return results;
        }

        // 补齐8位
        while (cleanHex.length() < 8) {
            // Left-pads to eight digits so hexValue always shows a full word, e.g. "513" becomes
            // "00000513"; longer input is left as is.
            cleanHex = "0" + cleanHex;
        }

        int instructionValue;
        try {
            // Parsing as long accepts FFFFFFFF, and the cast turns it into -1 instead of failing;
            // values wider than 32 bits, including 17 or more digits, land in the catch.
            long parsed = Long.parseLong(cleanHex, 16);
            if ((parsed >>> 32) != 0) throw new NumberFormatException(cleanHex);
            instructionValue = (int) parsed;
        } catch (NumberFormatException e) {
            error.error = "Cannot parse hex value: " + hexInstruction;
            results.add(error);
            return results;
        }

        String hexValue = "0x" + cleanHex.toUpperCase();
        // toBinaryString drops leading zeros, so the string is right-aligned in a 32-wide field
        // and the padding spaces are turned into zeros; negative words already give all 32 digits.
        String binaryValue = String.format("%32s", Integer.toBinaryString(instructionValue)).replace(' ', '0');

        // 查找匹配的指令
        for (RiscvReferenceView.InstructionEntry entry : instructions) {
            // MASK and MATCH text in the table may carry a 0x or 0X prefix; an entry whose text
            // still fails to parse is skipped by the catch below, and the scan goes on.
            String maskStr = entry.getMask().replace("0x", "").replace("0X", "");
            String matchStr = entry.getMatch().replace("0x", "").replace("0X", "");

            try {
                int mask = (int) Long.parseLong(maskStr, 16);
                int match = (int) Long.parseLong(matchStr, 16);

                // A word matches when the bits selected by MASK equal MATCH; a zero mask is
                // excluded because it would match every word whenever MATCH is zero. For example,
                // an entry with mask 0x707F and match 0x13 matches 0x00A00513, since 0x00A00513 &
                // 0x707F is 0x13.
                if (mask != 0 && (instructionValue & mask) == match) {
                    // 匹配成功
                    DecodeResult result = new DecodeResult();
                    result.input = hexInstruction;
                    result.hexValue = hexValue;
                    result.binaryValue = binaryValue;
                    result.instruction = entry;
                    // Every matching entry produces its own result, so overlapping encodings yield
                    // several readings of the same word.
                    result.assembly = decodeOperands(entry, instructionValue);
                    results.add(result);
                }
            } catch (NumberFormatException e) {
                // 忽略无效的MASK/MATCH
            }
        }

        // No entry matched, so the prepared error result is returned with the normalized hex and
        // binary filled in, and the caller can still show the word.
        if (results.isEmpty()) {
            error.hexValue = hexValue;
            error.binaryValue = binaryValue;
            error.error = "Unknown instruction: " + hexValue;
            results.add(error);
        }

        return results;
    }

    /**
     * 反汇编单条指令
     * @param entry 指令表项
     * @param instruction 32位指令值
     * @return 汇编文本
     */
    public String disassemble(RiscvReferenceView.InstructionEntry entry, int instruction) {
        // Public route to the same operand rendering that decodeAll uses, for callers that already
        // hold an entry and a word; no mask check is done here.
        return decodeOperands(entry, instruction);
    }

    /**
     * 解码指令操作数
     */
    private String decodeOperands(RiscvReferenceView.InstructionEntry entry, int instruction) {
        String formatType = entry.getFormatType();

        // The format type picks a render helper case-insensitively; a missing type, "ret", "noarg"
        // and any unrecognised type all render just the mnemonic with no operands.
        if (formatType == null || formatType.isEmpty()) {
            return entry.getMnemonic();
        }

        // 根据格式类型解码操作数
        switch (formatType.toLowerCase()) {
            case "rtype":
                return decodeRType(entry.getMnemonic(), instruction);
            case "itype":
                return decodeIType(entry.getMnemonic(), instruction);
            case "itype_shift":
                return decodeITypeShift(entry.getMnemonic(), instruction);
            case "stype":
                return decodeSType(entry.getMnemonic(), instruction);
            case "btype":
                return decodeBType(entry.getMnemonic(), instruction);
            case "b1type":
                return decodeB1Type(entry.getMnemonic(), instruction);
            case "utype":
                return decodeUType(entry.getMnemonic(), instruction);
            case "jal":
                return decodeJal(entry.getMnemonic(), instruction);
            case "jalr":
                return decodeJalr(entry.getMnemonic(), instruction);
            case "xload":
                return decodeXLoad(entry.getMnemonic(), instruction);
            case "xstore":
                return decodeXStore(entry.getMnemonic(), instruction);
            case "xlr":
                return decodeXLr(entry.getMnemonic(), instruction);
            case "xst":
                return decodeXSt(entry.getMnemonic(), instruction);
            case "xamo":
                return decodeXAmo(entry.getMnemonic(), instruction);
            case "frtype":
                return decodeFRType(entry.getMnemonic(), instruction);
            case "fr1type":
                return decodeFR1Type(entry.getMnemonic(), instruction);
            case "fr3type":
                return decodeFR3Type(entry.getMnemonic(), instruction);
            case "fxtype":
                return decodeFXType(entry.getMnemonic(), instruction);
            case "xftype":
                return decodeXFType(entry.getMnemonic(), instruction);
            case "r1type":
                return decodeR1Type(entry.getMnemonic(), instruction);
            case "r3type":
                return decodeR3Type(entry.getMnemonic(), instruction);
            case "jr":
                return decodeJr(entry.getMnemonic(), instruction);
            case "ret":
                return entry.getMnemonic();
            case "noarg":
                return entry.getMnemonic();
            default:
                return entry.getMnemonic();
        }
    }

    // 寄存器名称表
    private static final String[] X_NAMES = {
            "zero", "ra", "sp", "gp", "tp", "t0", "t1", "t2",
            "s0", "s1", "a0", "a1", "a2", "a3", "a4", "a5",
            "a6", "a7", "s2", "s3", "s4", "s5", "s6", "s7",
            "s8", "s9", "s10", "s11", "t3", "t4", "t5", "t6"
    };

    /**
     * Indexed by a 5-bit register field, like X_NAMES, so any extracted value from 0 to 31 is a
     * valid index; used wherever an operand is a floating-point register.
     */
    private static final String[] F_NAMES = {
            "ft0", "ft1", "ft2", "ft3", "ft4", "ft5", "ft6", "ft7",
            "fs0", "fs1", "fa0", "fa1", "fa2", "fa3", "fa4", "fa5",
            "fa6", "fa7", "fs2", "fs3", "fs4", "fs5", "fs6", "fs7",
            "fs8", "fs9", "fs10", "fs11", "ft8", "ft9", "ft10", "ft11"
    };

    private int extractBits(int instruction, int start, int end) {
        // Builds a mask of end-start+1 low ones and shifts the field down to bit 0; for
        // 0x00A00513, bits 7..11 give 10 (a0) and bits 20..31 give 10. Widths here are at most 20
        // bits, and the width must stay under 32 because Java reduces shift counts mod 32, which
        // would make 1 << 32 equal 1 and the mask 0.
        int mask = (1 << (end - start + 1)) - 1;
        return (instruction >> start) & mask;
    }

    private int signExtend(int value, int bits) {
        // Moves the field's top bit into bit 31 and arithmetic-shifts back, copying it into the
        // upper bits; signExtend(0xFFF, 12) gives -1, while signExtend(0x7FF, 12) stays 2047.
        int shift = 32 - bits;
        return (value << shift) >> shift;
    }

    // R-Type: rd, rs1, rs2
    private String decodeRType(String name, int insn) {
        // rd sits at bits 7..11, rs1 at 15..19 and rs2 at 20..24, and each 5-bit value indexes
        // X_NAMES directly.
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        int rs2 = extractBits(insn, 20, 24);
        return String.format("%s %s, %s, %s", name,
                X_NAMES[rd], X_NAMES[rs1], X_NAMES[rs2]);
    }

    // R1-Type: rd, rs1 (single source)
    private String decodeR1Type(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        return String.format("%s %s, %s", name,
                X_NAMES[rd], X_NAMES[rs1]);
    }

    // R3-Type: rd, rs1, rs2, rs3 (three source, e.g. fused ops)
    private String decodeR3Type(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        int rs2 = extractBits(insn, 20, 24);
        // rs3 comes from bits 27..31, and all four operands are named from F_NAMES, giving the
        // same output as decodeFR3Type.
        int rs3 = extractBits(insn, 27, 31);
        return String.format("%s %s, %s, %s, %s", name,
                F_NAMES[rd], F_NAMES[rs1], F_NAMES[rs2], F_NAMES[rs3]);
    }

    // I-Type: rd, rs1, imm
    private String decodeIType(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        // The 12-bit immediate in bits 20..31 is signed, so 0xFFF renders as -1; the word
        // 0x00A00513 renders rd a0, rs1 zero and immediate 10.
        int imm = signExtend(extractBits(insn, 20, 31), 12);
        return String.format("%s %s, %s, %d", name,
                X_NAMES[rd], X_NAMES[rs1], imm);
    }

    // I-Type Shift: rd, rs1, shamt
    private String decodeITypeShift(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        // Six bits (20..25) are read as an unsigned shift amount from 0 to 63; bits 26..31 are not
        // shown.
        int shamt = extractBits(insn, 20, 25);
        return String.format("%s %s, %s, %d", name,
                X_NAMES[rd], X_NAMES[rs1], shamt);
    }

    // B-Type: rs1, rs2, offset
    private String decodeBType(String name, int insn) {
        int rs1 = extractBits(insn, 15, 19);
        int rs2 = extractBits(insn, 20, 24);
        int imm_11 = extractBits(insn, 7, 7);
        int imm_4_1 = extractBits(insn, 8, 11);
        int imm_10_5 = extractBits(insn, 25, 30);
        int imm_12 = extractBits(insn, 31, 31);
        // The 13-bit even offset is scattered: bit 31 holds imm[12], bit 7 imm[11], bits 25..30
        // imm[10:5] and bits 8..11 imm[4:1], and imm[0] is always zero. Reassembling and
        // sign-extending from 13 bits gives -4096 to +4094; with only bit 31 set, the offset is
        // -4096.
        int offset = signExtend((imm_12 << 12) | (imm_11 << 11) | (imm_10_5 << 5) | (imm_4_1 << 1), 13);
        // Non-negative offsets get an explicit plus sign, so the text reads pc+8 or pc-4.
        String offsetStr = offset >= 0 ? "+" + offset : String.valueOf(offset);
        return String.format("%s %s, %s, pc%s", name,
                X_NAMES[rs1], X_NAMES[rs2], offsetStr);
    }

    // B1-Type: rs (single operand branch)
    private String decodeB1Type(String name, int insn) {
        // Only rs1 is rendered; bits 20..24 are not shown.
        int rs1 = extractBits(insn, 15, 19);
        // Same encoding as B-type offset
        int imm_11 = extractBits(insn, 7, 7);
        int imm_4_1 = extractBits(insn, 8, 11);
        int imm_10_5 = extractBits(insn, 25, 30);
        int imm_12 = extractBits(insn, 31, 31);
        int offset = signExtend((imm_12 << 12) | (imm_11 << 11) | (imm_10_5 << 5) | (imm_4_1 << 1), 13);
        String offsetStr = offset >= 0 ? "+" + offset : String.valueOf(offset);
        return String.format("%s %s, pc%s", name,
                X_NAMES[rs1], offsetStr);
    }

    // JAL: rd, offset
    private String decodeJal(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        // JAL offset encoding
        int imm_20 = extractBits(insn, 31, 31);
        int imm_10_1 = extractBits(insn, 21, 30);
        int imm_11 = extractBits(insn, 20, 20);
        int imm_19_12 = extractBits(insn, 12, 19);
        // Bit 31 holds imm[20], bits 21..30 imm[10:1], bit 20 imm[11] and bits 12..19 imm[19:12].
        // The 21-bit sign-extended result ranges from -1048576 to +1048574 and, unlike branches,
        // prints as a plain signed number with no pc prefix.
        int offset = signExtend((imm_20 << 20) | (imm_19_12 << 12) | (imm_11 << 11) | (imm_10_1 << 1), 21);
        return String.format("%s %s, %d", name,
                X_NAMES[rd], offset);
    }

    // JALR: rd, rs1, offset
    private String decodeJalr(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        // Same immediate layout as I-type; printed as rd, rs1, offset instead of the offset(rs1)
        // form.
        int imm = signExtend(extractBits(insn, 20, 31), 12);
        return String.format("%s %s, %s, %d", name,
                X_NAMES[rd], X_NAMES[rs1], imm);
    }

    // U-Type: rd, imm
    private String decodeUType(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        // Shifting left by 12 and back with the unsigned >>> recovers the 20-bit field without its
        // sign, so an upper field of 0x12345 prints as 0x12345 and 0xFFFFF prints as 0xFFFFF,
        // never as a negative number.
        int imm = extractBits(insn, 12, 31) << 12;
        return String.format("%s %s, 0x%05X", name,
                X_NAMES[rd], imm >>> 12);
    }

    // S-Type: rs2, offset(rs1)
    private String decodeSType(String name, int insn) {
        int rs2 = extractBits(insn, 20, 24);
        int rs1 = extractBits(insn, 15, 19);
        int imm_4_0 = extractBits(insn, 7, 11);
        int imm_11_5 = extractBits(insn, 25, 31);
        // Stores split the 12-bit immediate: bits 7..11 hold imm[4:0] and bits 25..31 hold
        // imm[11:5]. Rejoining and sign-extending gives -2048 to 2047, printed in offset(base)
        // form.
        int imm = signExtend((imm_11_5 << 5) | imm_4_0, 12);
        return String.format("%s %s, %d(%s)", name,
                X_NAMES[rs2], imm, X_NAMES[rs1]);
    }

    // XLOAD: rd, offset(rs1)
    private String decodeXLoad(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        // Loads take the I-type immediate from bits 20..31 but print it in offset(rs1) form.
        int imm = signExtend(extractBits(insn, 20, 31), 12);
        return String.format("%s %s, %d(%s)", name,
                X_NAMES[rd], imm, X_NAMES[rs1]);
    }

    // XSTORE: rs2, offset(rs1)
    private String decodeXStore(String name, int insn) {
        int rs2 = extractBits(insn, 20, 24);
        int rs1 = extractBits(insn, 15, 19);
        int imm_4_0 = extractBits(insn, 7, 11);
        int imm_11_5 = extractBits(insn, 25, 31);
        // Same field layout and output as decodeSType.
        int imm = signExtend((imm_11_5 << 5) | imm_4_0, 12);
        return String.format("%s %s, %d(%s)", name,
                X_NAMES[rs2], imm, X_NAMES[rs1]);
    }

    // XLR: rd, (rs1)  (load reserved)
    private String decodeXLr(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        // Only the address register is shown, in parentheses with no offset; the upper bits are
        // not rendered.
        return String.format("%s %s, (%s)", name,
                X_NAMES[rd], X_NAMES[rs1]);
    }

    // XST: rs2, (rs1)  (store conditional)
    private String decodeXSt(String name, int insn) {
        int rs2 = extractBits(insn, 20, 24);
        int rs1 = extractBits(insn, 15, 19);
        // Bits 7..11 are not rendered; only the source rs2 and the address register appear.
        return String.format("%s %s, (%s)", name,
                X_NAMES[rs2], X_NAMES[rs1]);
    }

    // XAMO: rd, rs2, (rs1)  (atomic memory operation)
    private String decodeXAmo(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int rs2 = extractBits(insn, 20, 24);
        int rs1 = extractBits(insn, 15, 19);
        // Operands print in rd, rs2, (rs1) order, which differs from the rs1-before-rs2 order of
        // the bit fields.
        return String.format("%s %s, %s, (%s)", name,
                X_NAMES[rd], X_NAMES[rs2], X_NAMES[rs1]);
    }

    // FR-Type: fd, fs1, fs2 (floating point)
    private String decodeFRType(String name, int insn) {
        int fd = extractBits(insn, 7, 11);
        int fs1 = extractBits(insn, 15, 19);
        int fs2 = extractBits(insn, 20, 24);
        // Same bit positions as R-type, but every operand is named from F_NAMES.
        return String.format("%s %s, %s, %s", name,
                F_NAMES[fd], F_NAMES[fs1], F_NAMES[fs2]);
    }

    // FR1-Type: fd, fs1 (floating point, single source)
    private String decodeFR1Type(String name, int insn) {
        int fd = extractBits(insn, 7, 11);
        int fs1 = extractBits(insn, 15, 19);
        return String.format("%s %s, %s", name,
                F_NAMES[fd], F_NAMES[fs1]);
    }

    // FR3-Type: fd, fs1, fs2, fs3 (fused float ops)
    private String decodeFR3Type(String name, int insn) {
        int fd = extractBits(insn, 7, 11);
        int fs1 = extractBits(insn, 15, 19);
        int fs2 = extractBits(insn, 20, 24);
        int fs3 = extractBits(insn, 27, 31);
        return String.format("%s %s, %s, %s, %s", name,
                F_NAMES[fd], F_NAMES[fs1], F_NAMES[fs2], F_NAMES[fs3]);
    }

    // FX-Type: rd, fs1 (convert f to x)
    private String decodeFXType(String name, int insn) {
        int rd = extractBits(insn, 7, 11);
        int fs1 = extractBits(insn, 15, 19);
        // Destination from X_NAMES and source from F_NAMES; decodeXFType uses the reverse pairing.
        return String.format("%s %s, %s", name,
                X_NAMES[rd], F_NAMES[fs1]);
    }

    // XF-Type: fd, rs1 (convert x to f)
    private String decodeXFType(String name, int insn) {
        int fd = extractBits(insn, 7, 11);
        int rs1 = extractBits(insn, 15, 19);
        return String.format("%s %s, %s", name,
                F_NAMES[fd], X_NAMES[rs1]);
    }

    // JR: rs1 (jump register)
    private String decodeJr(String name, int insn) {
        int rs1 = extractBits(insn, 15, 19);
        return String.format("%s %s", name,
                X_NAMES[rs1]);
    }

    // ==================== 编码方法 ====================

    /**
     * 从汇编编码指令
     * @param assembly 汇编文本 (如 "add a0, a1, a2")
     * @return 编码结果
     */
    public EncodeResult encode(String assembly) {
        // input is set first, so every return, success or error, echoes the original text.
        EncodeResult result = new EncodeResult();
        result.input = assembly;

        // 解析汇编文本
        String[] parts = assembly.trim().split("[\\s,]+");
        // Splitting on runs of whitespace and commas turns "add a0, a1, a2" into add, a0, a1, a2;
        // an input made only of separators, such as ",", splits into no parts and stops here.
        if (parts.length == 0) {
            result.error = "Empty instruction";
            return result;
        }

        // Lower-casing the mnemonic means only table entries whose mnemonic is stored in lower
        // case can be found, since equals below is case-sensitive.
        String mnemonic = parts[0].toLowerCase();

        // 查找指令
        RiscvReferenceView.InstructionEntry entry = null;
        for (RiscvReferenceView.InstructionEntry e : instructions) {
            // The first entry with that mnemonic wins, so later entries with the same name are
            // never used for encoding.
            if (e.getMnemonic().equals(mnemonic)) {
                entry = e;
                break;
            }
        }

        if (entry == null) {
            result.error = "Unknown instruction: " + mnemonic;
            return result;
        }

        result.instruction = entry;

        // 获取基础编码
        String matchStr = entry.getMatch().replace("0x", "").replace("0X", "");
        int instruction;
        try {
            // MATCH supplies the fixed bits, and operands are ORed on top of it, so any bit
            // already set in MATCH stays set whatever the operands.
            instruction = (int) Long.parseLong(matchStr, 16);
        } catch (NumberFormatException e) {
            result.error = "Invalid match value: " + entry.getMatch();
            return result;
        }

        // 根据格式类型编码操作数
        String formatType = entry.getFormatType();
        try {
            // Malformed immediates, numbered registers above x31, and a memory operand with no
            // register such as "8(", throw from the helpers and become an "Encoding error" result
            // here. Missing operands or unknown register names do not throw; the helpers return
            // the bare MATCH value and encode reports success.
            instruction = encodeOperands(instruction, formatType, parts);
        } catch (Exception e) {
            result.error = "Encoding error: " + e.getMessage();
            return result;
        }

        // 生成结果
        result.hexValue = String.format("0x%08X", instruction);
        // Same zero-padding as decodeAll, so the binary text is always 32 digits.
        result.binaryValue = String.format("%32s", Integer.toBinaryString(instruction)).replace(' ', '0');

        return result;
    }

    /**
     * 编码操作数
     */
    private int encodeOperands(int instruction, String formatType, String[] parts) {
        // With no format type, the MATCH value alone is the whole encoding.
        if (formatType == null || formatType.isEmpty()) {
            return instruction;
        }

        // Only the types listed here encode operands, and stype shares encodeXStore. Every other
        // type, including ones decodeOperands can render such as b1type or frtype, falls to
        // default and yields MATCH unchanged.
        switch (formatType.toLowerCase()) {
            case "rtype":
                instruction = encodeRType(instruction, parts);
                break;
            case "itype":
                instruction = encodeIType(instruction, parts);
                break;
            case "itype_shift":
                instruction = encodeITypeShift(instruction, parts);
                break;
            case "stype":
                instruction = encodeXStore(instruction, parts);
                break;
            case "btype":
                instruction = encodeBType(instruction, parts);
                break;
            case "utype":
                instruction = encodeUType(instruction, parts);
                break;
            case "jal":
                instruction = encodeJal(instruction, parts);
                break;
            case "jalr":
                instruction = encodeJalr(instruction, parts);
                break;
            case "xload":
                instruction = encodeXLoad(instruction, parts);
                break;
            case "xstore":
                instruction = encodeXStore(instruction, parts);
                break;
            case "r1type":
                instruction = encodeR1Type(instruction, parts);
                break;
            case "ret":
            case "noarg":
                break;
            default:
                break;
        }

        return instruction;
    }

    /**
     * 解析寄存器名称为编号
     */
    private int getRegIndex(String name) {
        // ABI names are tried first, case-insensitively, so "ZERO" and "a0" resolve; "zero" is in
        // the table, so it never reaches the x-number branch.
        for (int i = 0; i < X_NAMES.length; i++) {
            if (X_NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        // 尝试 x0-x31 格式
        if (name.toLowerCase().startsWith("x")) {
            try {
                int n = Integer.parseInt(name.substring(1));
                if (n > 31) throw new IllegalArgumentException("Invalid register: " + name);
                return n;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 编码 R-Type: rd, rs1, rs2
     */
    private int encodeRType(int instruction, String[] parts) {
        // Too few operands or an unresolved register returns the MATCH value unchanged rather than
        // an error. For add a0, a1, a2 the result is MATCH with 10<<7, 11<<15 and 12<<20 ORed in.
        if (parts.length < 4) return instruction;
        int rd = getRegIndex(parts[1]);
        int rs1 = getRegIndex(parts[2]);
        int rs2 = getRegIndex(parts[3]);
        if (rd < 0 || rs1 < 0 || rs2 < 0) return instruction;
        return instruction | (rd << 7) | (rs1 << 15) | (rs2 << 20);
    }

    /**
     * 编码 R1-Type: rd, rs1
     */
    private int encodeR1Type(int instruction, String[] parts) {
        if (parts.length < 3) return instruction;
        int rd = getRegIndex(parts[1]);
        int rs1 = getRegIndex(parts[2]);
        if (rd < 0 || rs1 < 0) return instruction;
        return instruction | (rd << 7) | (rs1 << 15);
    }

    /**
     * 编码 I-Type: rd, rs1, imm
     */
    private int encodeIType(int instruction, String[] parts) {
        if (parts.length < 4) return instruction;
        int rd = getRegIndex(parts[1]);
        int rs1 = getRegIndex(parts[2]);
        // The immediate is parsed before the register check, so a malformed hex immediate throws
        // even when a register is unknown. Masking to 12 bits stores two's complement, so -1
        // becomes 0xFFF. For addi a0, zero, 10 with MATCH 0x13 this gives 0x13 | 0x500 | 0xA00000
        // = 0x00A00513, which decodeAll turns back into the same text.
        int imm = parseImmediate(parts[3]);
        if (rd < 0 || rs1 < 0) return instruction;
        return instruction | (rd << 7) | (rs1 << 15) | ((imm & 0xFFF) << 20);
    }

    /**
     * 编码 I-Type Shift: rd, rs1, shamt
     */
    private int encodeITypeShift(int instruction, String[] parts) {
        if (parts.length < 4) return instruction;
        int rd = getRegIndex(parts[1]);
        int rs1 = getRegIndex(parts[2]);
        int shamt = parseImmediate(parts[3]);
        if (rd < 0 || rs1 < 0) return instruction;
        // Only six bits of the shift amount are kept, so 33 encodes as 33 but 64 encodes as 0.
        return instruction | (rd << 7) | (rs1 << 15) | ((shamt & 0x3F) << 20);
    }

    /**
     * 编码 B-Type: rs1, rs2, offset
     */
    private int encodeBType(int instruction, String[] parts) {
        if (parts.length < 4) return instruction;
        int rs1 = getRegIndex(parts[1]);
        int rs2 = getRegIndex(parts[2]);
        int offset = parseImmediate(parts[3]);
        if (rs1 < 0 || rs2 < 0) return instruction;

        // B-Type offset encoding
        int imm_11 = (offset >> 11) & 1;
        int imm_4_1 = (offset >> 1) & 0xF;
        int imm_10_5 = (offset >> 5) & 0x3F;
        int imm_12 = (offset >> 12) & 1;

        return instruction |
                (imm_11 << 7) |
                (imm_4_1 << 8) |
                (rs1 << 15) |
                (rs2 << 20) |
                (imm_10_5 << 25) |
                (imm_12 << 31);
    }

    /**
     * 编码 JAL: rd, offset
     */
    private int encodeJal(int instruction, String[] parts) {
        if (parts.length < 3) return instruction;
        int rd = getRegIndex(parts[1]);
        int offset = parseImmediate(parts[2]);
        if (rd < 0) return instruction;

        // JAL offset encoding
        int imm_20 = (offset >> 20) & 1;
        int imm_10_1 = (offset >> 1) & 0x3FF;
        int imm_11 = (offset >> 11) & 1;
        int imm_19_12 = (offset >> 12) & 0xFF;

        return instruction |
                (rd << 7) |
                (imm_19_12 << 12) |
                (imm_11 << 20) |
                (imm_10_1 << 21) |
                (imm_20 << 31);
    }

    /**
     * 编码 JALR: rd, rs1, offset
     */
    private int encodeJalr(int instruction, String[] parts) {
        if (parts.length < 4) return instruction;
        int rd = getRegIndex(parts[1]);
        int rs1 = getRegIndex(parts[2]);
        int imm = parseImmediate(parts[3]);
        if (rd < 0 || rs1 < 0) return instruction;
        // Same layout as encodeIType; the operands are read in rd, rs1, imm order, not in
        // offset(rs1) form.
        return instruction | (rd << 7) | (rs1 << 15) | ((imm & 0xFFF) << 20);
    }

    /**
     * 编码 XLOAD: rd, offset(rs1)
     */
    private int encodeXLoad(int instruction, String[] parts) {
        if (parts.length < 3) return instruction;
        int rd = getRegIndex(parts[1]);
        if (rd < 0) return instruction;

        int offset, rs1;
        // "8(sp)" stays one part because the earlier split breaks only on whitespace and commas;
        // splitting it on parentheses gives "8" and "sp". "(sp)" gives empty offset text, which
        // parseImmediate turns into 0, while "8(" has no second piece and throws.
        if (parts[2].contains("(")) {
            // 格式: offset(rs1)
            String[] memParts = parts[2].split("[\\(\\)]");
            offset = parseImmediate(memParts[0]);
            rs1 = getRegIndex(memParts[1]);
        } else {
            // 格式: offset rs1 (缺少 rs1 时默认为 0)
            offset = parseImmediate(parts[2]);
            // Without parentheses the base may follow as a separate operand, as in "lw a0, 8 sp";
            // when it is absent, the base register number is 0.
            rs1 = parts.length > 3 ? getRegIndex(parts[3]) : 0;
        }

        if (rs1 < 0) return instruction;
        return instruction | (rd << 7) | (rs1 << 15) | ((offset & 0xFFF) << 20);
    }

    /**
     * 编码 XSTORE: rs2, offset(rs1)
     */
    private int encodeXStore(int instruction, String[] parts) {
        if (parts.length < 3) return instruction;
        int rs2 = getRegIndex(parts[1]);
        if (rs2 < 0) return instruction;

        int offset, rs1;
        if (parts[2].contains("(")) {
            // 格式: offset(rs1)
            String[] memParts = parts[2].split("[\\(\\)]");
            offset = parseImmediate(memParts[0]);
            rs1 = getRegIndex(memParts[1]);
        } else {
            // 格式: offset rs1
            offset = parseImmediate(parts[2]);
            rs1 = parts.length > 3 ? getRegIndex(parts[3]) : 0;
        }

        if (rs1 < 0) return instruction;

        // S-Type offset encoding
        int imm_4_0 = offset & 0x1F;
        int imm_11_5 = (offset >> 5) & 0x7F;

        return instruction |
                (imm_4_0 << 7) |
                (rs1 << 15) |
                (rs2 << 20) |
                (imm_11_5 << 25);
    }

    /**
     * 编码 U-Type: rd, imm
     */
    private int encodeUType(int instruction, String[] parts) {
        if (parts.length < 3) return instruction;
        int rd = getRegIndex(parts[1]);
        int imm = parseImmediate(parts[2]);
        if (rd < 0) return instruction;
        // The operand is the 20-bit upper value, not a full address, matching decodeUType's
        // output, so lui a0, 0x12345 places 0x12345 in bits 12..31.
        return instruction | (rd << 7) | ((imm & 0xFFFFF) << 12);
    }

    /**
     * 解析立即数
     */
    private int parseImmediate(String value) {
        value = value.trim();
        // Hex and binary prefixes are parsed as long and cast to int, so 0xFFFFFFFF yields -1; bad
        // digits after a prefix throw NumberFormatException to the caller.
        if (value.startsWith("-0x") || value.startsWith("-0X")) {
            return -(int) Long.parseLong(value.substring(3), 16);
        } else if (value.startsWith("0x") || value.startsWith("0X")) {
            return (int) Long.parseLong(value.substring(2), 16);
        } else if (value.startsWith("0b") || value.startsWith("0B")) {
            return (int) Long.parseLong(value.substring(2), 2);
        } else {
            // Plain decimal is read with an optional sign; an empty string becomes 0, and anything
            // else unparsable throws NumberFormatException to the caller.
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                if (value.isEmpty()) return 0;
                throw e;
            }
        }
    }
}
