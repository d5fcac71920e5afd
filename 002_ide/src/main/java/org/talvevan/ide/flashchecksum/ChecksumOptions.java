/*
 * Holds every flash checksum option as a plain mutable field, together with the preference key
 * names, the allowed string values and the starting defaults. The constructor calls loadDefaults,
 * so every field is set before use. Size, initial value, bit order and complement come from the
 * chosen ChecksumAlgorithm, and setAlgorithmWithDefaults applies them again. Numeric options stay
 * as text, and parseHex converts them on demand, with each typed getter choosing its own fallback
 * when parsing fails. The fields are protected so that a subclass can fill them directly when
 * loading from storage.
 */
package org.talvevan.ide.flashchecksum;

import java.util.regex.Pattern;

/**
 * Flash 校验和各选项的键名、取值常量以及默认值。<br>
 * {@link ChecksumSettings} 在此基础上提供持久化。
 */
public class ChecksumOptions {

	/** 是否启用 Flash 校验和。 */
	public static final String KEY_ENABLED = "flashChecksum.enabled"; //$NON-NLS-1$

	/** 校验码算法。 */
	public static final String KEY_ALGORITHM = "flashChecksum.algorithm"; //$NON-NLS-1$

	/** 填充值（十六进制）。 */
	public static final String KEY_FILL_PATTERN = "flashChecksum.fillPattern"; //$NON-NLS-1$

	/** 计算区域起始地址表达式。 */
	public static final String KEY_START_ADDRESS = "flashChecksum.startAddress"; //$NON-NLS-1$

	/** 计算区域结束地址表达式。 */
	public static final String KEY_END_ADDRESS = "flashChecksum.endAddress"; //$NON-NLS-1$

	/** 校验码大小（字节数）。 */
	public static final String KEY_SIZE = "flashChecksum.size"; //$NON-NLS-1$

	/** 校验码初始值（十六进制字符串）。 */
	public static final String KEY_INITIAL_VALUE = "flashChecksum.initialValue"; //$NON-NLS-1$

	/** 位序。 */
	public static final String KEY_BIT_ORDER = "flashChecksum.bitOrder"; //$NON-NLS-1$

	/** 校验码取补。 */
	public static final String KEY_COMPLEMENT = "flashChecksum.complement"; //$NON-NLS-1$

	/** 数据字节分组对齐（字节）。 */
	public static final String KEY_ALIGNMENT = "flashChecksum.alignment"; //$NON-NLS-1$

	/** 校验码字节序。 */
	public static final String KEY_BYTE_ORDER = "flashChecksum.byteOrder"; //$NON-NLS-1$

	/** 校验码符号名。 */
	public static final String KEY_CHECKSUM_SYMBOL = "flashChecksum.checksumSymbol"; //$NON-NLS-1$

	/** 是否启用填充。 */
	public static final String KEY_FILL_ENABLED = "flashChecksum.fillEnabled"; //$NON-NLS-1$

	/** 结果是否按完整大小输出。 */
	public static final String KEY_RESULT_IN_FULL_SIZE = "flashChecksum.resultInFullSize"; //$NON-NLS-1$

	/** 基本单元大小（位）。 */
	public static final String KEY_UNIT_SIZE = "flashChecksum.unitSize"; //$NON-NLS-1$

	/** 基本单元内是否逆序处理。 */
	public static final String KEY_REVERSE_BYTE_ORDER_IN_WORD = "flashChecksum.reverseByteOrderInWord"; //$NON-NLS-1$

	/** 校验码是否作为输入参与计算。 */
	public static final String KEY_USE_AS_INPUT = "flashChecksum.useAsInput"; //$NON-NLS-1$

	/** 自定义 CRC 多项式（十六进制字符串）。 */
	public static final String KEY_CUSTOM_POLYNOMIAL = "flashChecksum.customPolynomial"; //$NON-NLS-1$

	/** 自定义 CRC 是否翻转输入（RefIn）。 */
	public static final String KEY_CUSTOM_REFIN = "flashChecksum.customRefin"; //$NON-NLS-1$

	/** 自定义 CRC 是否翻转输出（RefOut）。 */
	public static final String KEY_CUSTOM_REFOUT = "flashChecksum.customRefout"; //$NON-NLS-1$

	/** 自定义 CRC 输出异或值（十六进制字符串）。 */
	public static final String KEY_CUSTOM_XOROUT = "flashChecksum.customXorOut"; //$NON-NLS-1$

	/** 位序取值：最高位优先。 */
	public static final String BIT_ORDER_MSB = "MSB"; //$NON-NLS-1$

	/** 位序取值：最低位优先。 */
	public static final String BIT_ORDER_LSB = "LSB"; //$NON-NLS-1$

	/** 求补取值：不取补。 */
	public static final String COMPLEMENT_NONE = "NONE"; //$NON-NLS-1$

	/** 求补取值：按位取反（反码）。 */
	public static final String COMPLEMENT_ONES = "ONES"; //$NON-NLS-1$

	/** 求补取值：取反加一（补码）。 */
	public static final String COMPLEMENT_TWOS = "TWOS"; //$NON-NLS-1$

	/** 字节序取值：小端。 */
	public static final String BYTE_ORDER_LITTLE = "LITTLE"; //$NON-NLS-1$

	/** 字节序取值：大端。 */
	public static final String BYTE_ORDER_BIG = "BIG"; //$NON-NLS-1$

	/** 默认校验码符号名。 */
	public static final String DEFAULT_CHECKSUM_SYMBOL = "__checksum"; //$NON-NLS-1$

	/** 默认算法。 */
	public static final ChecksumAlgorithm DEFAULT_ALGORITHM = ChecksumAlgorithm.CRC32;

	/** 默认填充字节（十六进制）。 */
	public static final String DEFAULT_FILL_PATTERN = "0xFF"; //$NON-NLS-1$

	/** 默认字节对齐（无实际对齐）。 */
	public static final int DEFAULT_ALIGNMENT = 1;

	/** 校验码大小（字节数）合法取值。 */
	private static final int[] VALID_SIZES = { 1, 2, 4, 8 };

	/** 基本单元大小（位）合法取值。 */
	private static final int[] VALID_UNIT_SIZES = { 8, 16, 32, 64 };

	/** 默认基本单元大小（位）。 */
	public static final int DEFAULT_UNIT_SIZE = 8;

	/**
	 * Protected so a subclass can assign fields without going through setters; apart from
	 * setUnitSize, the setters store their argument unchecked.
	 */
	protected boolean enabled;
	protected ChecksumAlgorithm algorithm;
	protected String fillPattern;
	protected String startAddress;
	protected String endAddress;
	/**
	 * Any int can be stored here through setSize; isValidSize is only consulted by a caller such
	 * as a loader, not by the setter.
	 */
	protected int size;
	protected String initialValue;
	protected String bitOrder;
	protected String complement;
	protected int alignment;
	protected String byteOrder;
	protected String checksumSymbol;
	/**
	 * Measured in bits, not bytes; setUnitSize keeps it within 8, 16, 32 or 64, and
	 * getUnitSizeBytes divides it by 8.
	 */
	protected int unitSize;
	protected boolean reverseByteOrderInWord;
	protected boolean useAsInput;
	protected boolean fillEnabled;
	protected boolean resultInFullSize;
	protected String customPolynomial;
	protected boolean customRefin;
	protected boolean customRefout;
	protected String customXorOut;

	/**
	 * loadDefaults is overridable, so a subclass override runs here before the subclass
	 * constructor assigns its own fields; an override must not depend on those fields.
	 */
	public ChecksumOptions() {
		loadDefaults();
	}

	/** 加载默认值，覆盖当前内存值。 */
	public void loadDefaults() {
		this.enabled = true;
		this.algorithm = DEFAULT_ALGORITHM;
		this.fillPattern = DEFAULT_FILL_PATTERN;
		// An empty address means "not set"; getParsedStartAddress and getParsedEndAddress then
		// return null.
		this.startAddress = ""; //$NON-NLS-1$
		this.endAddress = ""; //$NON-NLS-1$
		// algorithm must be assigned before these four lines, because size, initial value, bit
		// order and complement are all taken from it.
		this.size = algorithm.getDefaultSize();
		this.initialValue = algorithm.getDefaultInitialValue();
		this.bitOrder = algorithm.getDefaultBitOrder();
		this.complement = algorithm.getDefaultComplement();
		this.alignment = DEFAULT_ALIGNMENT;
		this.byteOrder = BYTE_ORDER_LITTLE;
		this.checksumSymbol = DEFAULT_CHECKSUM_SYMBOL;
		this.unitSize = DEFAULT_UNIT_SIZE;
		this.reverseByteOrderInWord = false;
		this.useAsInput = false;
		this.fillEnabled = true;
		this.resultInFullSize = true;
		// Left empty, so getCustomPolynomialLong yields 0 until a polynomial is entered.
		this.customPolynomial = ""; //$NON-NLS-1$
		this.customRefin = false;
		this.customRefout = false;
		this.customXorOut = "0x0"; //$NON-NLS-1$
	}

	/**
	 * 解析十六进制字符串，兼容 0x/0X 前缀。
	 * 
	 * @param hex 十六进制字符串
	 * @return 解析结果，若无法解析则返回 null
	 */
	public static Long parseHex(String hex) {
		if (hex == null) {
			return null;
		}
		// Surrounding whitespace is ignored, so " 0x1F " parses the same as "0x1F".
		hex = hex.trim();
		if (hex.isEmpty()) {
			return null;
		}
		// Only one prefix is stripped, so "0x0x10" leaves "0x10", which fails to parse and gives
		// null.
		if (hex.startsWith("0x") || hex.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			hex = hex.substring(2);
		}
		// Checked again because a bare "0x" becomes empty after the prefix is removed and must
		// give null rather than throw.
		if (hex.isEmpty()) {
			return null;
		}
		try {
			// Unsigned parsing accepts up to 16 hex digits, so "FFFFFFFFFFFFFFFF" returns -1L
			// rather than failing; 17 or more significant digits overflow, throw, and give null.
			return Long.parseUnsignedLong(hex, 16);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 地址表达式：符号（字母或下划线开头，后接字母数字下划线），后接可选的 +/- 十六进制偏移（兼容 0x 前缀）。 */
	private static final Pattern ADDRESS_SYMBOL = Pattern
			.compile("^([A-Za-z_][A-Za-z0-9_]*)(?:\\s*[+-]\\s*(?:0[xX])?([0-9a-fA-F]+))?$"); //$NON-NLS-1$

	/**
	 * 判断地址表达式是否合法：空串、十六进制数（兼容 0x 前缀），或「符号 ± 十六进制偏移」/ 单符号。
	 * 
	 * @param expr 地址表达式
	 * @return 合法返回 true
	 */
	public static boolean isValidAddressExpression(String expr) {
		// null is invalid, while an empty or blank string is valid because it means the address is
		// not set.
		if (expr == null) {
			return false;
		}
		expr = expr.trim();
		if (expr.isEmpty()) {
			return true;
		}
		// Hex is tried before the symbol pattern, so a word made only of hex letters, such as
		// "ABC" or "dead", counts as the number 0xABC or 0xDEAD, not as a symbol name.
		if (parseHex(expr) != null) {
			return true;
		}
		// The pattern requires a leading letter or underscore, an optional offset with one sign,
		// and no trailing text. "_start + 0x100" and "main-1F" match; "0x100+4" fails both this
		// pattern and the hex check.
		return ADDRESS_SYMBOL.matcher(expr).matches();
	}

	/** 解析后的计算区域起始地址，未设置或无法解析时返回 null。 */
	public Long getParsedStartAddress() {
		// A symbol expression such as "_start+0x10" also returns null here, just as an empty
		// string does; only a pure hex value yields an address.
		return parseHex(startAddress);
	}

	/** 解析后的计算区域结束地址，未设置或无法解析时返回 null。 */
	public Long getParsedEndAddress() {
		return parseHex(endAddress);
	}

	/** 解析后的填充字节，无法解析时返回 0xFF。 */
	public byte getFillByte() {
		Long value = parseHex(fillPattern);
		if (value == null) {
			return (byte) 0xFF;
		}
		// Only the low byte is kept, so "0x1FF" gives 0xFF and "0x12" gives 0x12. An unparsable
		// pattern falls back to 0xFF, the same value as DEFAULT_FILL_PATTERN.
		return (byte) (value & 0xFF);
	}

	/** 解析后的初始值，无法解析时返回 0。 */
	public long getInitialValueLong() {
		Long value = parseHex(initialValue);
		// No masking to the checksum size happens here, so "0x1FFFF" returns 0x1FFFF even when
		// size is 2.
		return value == null ? 0 : value;
	}

	/** 解析后的自定义 CRC 多项式，无法解析时返回 0。 */
	public long getCustomPolynomialLong() {
		Long value = parseHex(customPolynomial);
		return value == null ? 0 : value;
	}

	/** 解析后的自定义 CRC 输出异或值，无法解析时返回 0。 */
	public long getCustomXorOutLong() {
		Long value = parseHex(customXorOut);
		// An empty or unparsable string also gives 0, so "" and the default "0x0" behave the same.
		return value == null ? 0 : value;
	}

	/** @return 是否启用 Flash 校验和 */
	public boolean isEnabled() {
		return enabled;
	}

	/** @param enabled 是否启用 Flash 校验和 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** @return 校验码算法 */
	public ChecksumAlgorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * 设置校验码算法，不改动其他选项。
	 * 
	 * @param algorithm 校验码算法
	 */
	public void setAlgorithm(ChecksumAlgorithm algorithm) {
		// size, initialValue, bitOrder and complement keep their previous values, which may differ
		// from the new algorithm's defaults.
		this.algorithm = algorithm;
	}

	/**
	 * 设置算法并将各高级选项重置为该算法的常量默认值。
	 * 
	 * @param algorithm 校验码算法
	 */
	public void setAlgorithmWithDefaults(ChecksumAlgorithm algorithm) {
		// Alignment, byte order, unit size, fill, symbol and the custom CRC fields are left
		// unchanged; only the four algorithm-dependent options are reset.
		this.algorithm = algorithm;
		this.size = algorithm.getDefaultSize();
		this.initialValue = algorithm.getDefaultInitialValue();
		this.bitOrder = algorithm.getDefaultBitOrder();
		this.complement = algorithm.getDefaultComplement();
	}

	public String getFillPattern() {
		return fillPattern;
	}

	public void setFillPattern(String fillPattern) {
		this.fillPattern = fillPattern;
	}

	/** @return 计算区域起始地址表达式 */
	public String getStartAddress() {
		return startAddress;
	}

	/** @param startAddress 计算区域起始地址表达式 */
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	/** @return 计算区域结束地址表达式 */
	public String getEndAddress() {
		return endAddress;
	}

	/** @param endAddress 计算区域结束地址表达式 */
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	/** @return 校验码大小（字节数） */
	public int getSize() {
		return size;
	}

	/** @param size 校验码大小（字节数） */
	public void setSize(int size) {
		// No check against isValidSize is made here, unlike setUnitSize, so a caller must validate
		// the value before storing it.
		this.size = size;
	}

	/** @return 校验码初始值（十六进制字符串） */
	public String getInitialValue() {
		return initialValue;
	}

	/** @param initialValue 校验码初始值（十六进制字符串） */
	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	/** @return 位序 */
	public String getBitOrder() {
		return bitOrder;
	}

	/** @param bitOrder 位序 */
	public void setBitOrder(String bitOrder) {
		this.bitOrder = bitOrder;
	}

	/** @return 校验码取补 */
	public String getComplement() {
		return complement;
	}

	/** @param complement 校验码取补 */
	public void setComplement(String complement) {
		this.complement = complement;
	}

	/** @return 数据字节分组对齐（字节） */
	public int getAlignment() {
		return alignment;
	}

	/** @param alignment 数据字节分组对齐（字节） */
	public void setAlignment(int alignment) {
		// Zero or negative values are stored as given; only a loader that checks the value
		// replaces them with DEFAULT_ALIGNMENT.
		this.alignment = alignment;
	}

	/** @return 校验码字节序 */
	public String getByteOrder() {
		return byteOrder;
	}

	/** @param byteOrder 校验码字节序 */
	public void setByteOrder(String byteOrder) {
		this.byteOrder = byteOrder;
	}

	/** @return 校验码符号名 */
	public String getChecksumSymbol() {
		return checksumSymbol;
	}

	/** @param checksumSymbol 校验码符号名 */
	public void setChecksumSymbol(String checksumSymbol) {
		this.checksumSymbol = checksumSymbol;
	}

	/** @return 自定义 CRC 多项式（十六进制字符串） */
	public String getCustomPolynomial() {
		return customPolynomial;
	}

	/** @param customPolynomial 自定义 CRC 多项式（十六进制字符串） */
	public void setCustomPolynomial(String customPolynomial) {
		this.customPolynomial = customPolynomial;
	}

	/** @return 自定义 CRC 是否翻转输入（RefIn） */
	public boolean isCustomRefin() {
		return customRefin;
	}

	/** @param customRefin 自定义 CRC 是否翻转输入（RefIn） */
	public void setCustomRefin(boolean customRefin) {
		this.customRefin = customRefin;
	}

	/** @return 自定义 CRC 是否翻转输出（RefOut） */
	public boolean isCustomRefout() {
		return customRefout;
	}

	/** @param customRefout 自定义 CRC 是否翻转输出（RefOut） */
	public void setCustomRefout(boolean customRefout) {
		this.customRefout = customRefout;
	}

	/** @return 自定义 CRC 输出异或值（十六进制字符串） */
	public String getCustomXorOut() {
		return customXorOut;
	}

	/** @param customXorOut 自定义 CRC 输出异或值（十六进制字符串） */
	public void setCustomXorOut(String customXorOut) {
		this.customXorOut = customXorOut;
	}

	/** @return 基本单元大小（位） */
	public int getUnitSize() {
		return unitSize;
	}

	/** @param unitSize 基本单元大小（位），非法值回退到 DEFAULT_UNIT_SIZE */
	public void setUnitSize(int unitSize) {
		// An unsupported width is replaced, not rejected; for example, 24 becomes 8.
		this.unitSize = isValidUnitSize(unitSize) ? unitSize : DEFAULT_UNIT_SIZE;
	}

	/** @return 基本单元内是否逆序处理 */
	public boolean isReverseByteOrderInWord() {
		return reverseByteOrderInWord;
	}

	/** @param reverseByteOrderInWord 基本单元内是否逆序处理 */
	public void setReverseByteOrderInWord(boolean reverseByteOrderInWord) {
		this.reverseByteOrderInWord = reverseByteOrderInWord;
	}

	/** @return 校验码是否作为输入参与计算 */
	public boolean isUseAsInput() {
		return useAsInput;
	}

	/** @param useAsInput 校验码是否作为输入参与计算 */
	public void setUseAsInput(boolean useAsInput) {
		this.useAsInput = useAsInput;
	}

	/** @return 基本单元大小（字节），由 unitSize 换算 */
	public int getUnitSizeBytes() {
		// The division is exact whenever unitSize was set through setUnitSize or the defaults; for
		// example, 32 bits gives 4 bytes.
		return unitSize / 8;
	}

	/** @return 是否启用填充 */
	public boolean isFillEnabled() {
		return fillEnabled;
	}

	/** @param fillEnabled 是否启用填充 */
	public void setFillEnabled(boolean fillEnabled) {
		this.fillEnabled = fillEnabled;
	}

	/** @return 结果是否按完整大小输出 */
	public boolean isResultInFullSize() {
		return resultInFullSize;
	}

	/** @param resultInFullSize 结果是否按完整大小输出 */
	public void setResultInFullSize(boolean resultInFullSize) {
		this.resultInFullSize = resultInFullSize;
	}

	/**
	 * 判断校验码大小是否合法。
	 * 
	 * @param size 校验码大小（字节数）
	 * @return 合法返回 true
	 */
	public static boolean isValidSize(int size) {
		// A linear scan of the four allowed byte counts; any other value, including 0 and
		// negatives, gives false.
		for (int validSize : VALID_SIZES) {
			if (validSize == size) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断基本单元大小是否合法（8/16/32/64 位）。
	 * 
	 * @param unitSize 基本单元大小（位）
	 * @return 合法返回 true
	 */
	public static boolean isValidUnitSize(int unitSize) {
		// Same scan over bit widths, so the byte count 4 is rejected here, while 32 is accepted.
		for (int validUnitSize : VALID_UNIT_SIZES) {
			if (validUnitSize == unitSize) {
				return true;
			}
		}
		return false;
	}

}
