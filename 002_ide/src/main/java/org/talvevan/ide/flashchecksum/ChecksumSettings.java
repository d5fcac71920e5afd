/*
 * Stores ChecksumOptions per project in an Eclipse ScopedPreferenceStore under the project scope.
 * load reads every key and replaces missing or invalid entries with defaults; save writes every
 * field back and flushes. The no-argument constructor builds an in-memory instance whose save does
 * nothing. load must not be called on that instance, because store is null.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Flash 校验和项目级设置。<br>
 * 基于 ProjectScope 的 ScopedPreferenceStore 持久化。
 */
public class ChecksumSettings extends ChecksumOptions {

	private final ScopedPreferenceStore store;

	/**
	 * 基于项目构造设置对象并从 ProjectScope preferences 加载。
	 * 
	 * @param project 项目
	 */
	public ChecksumSettings(IProject project) {
		// By this point the base constructor has already run the overriding loadDefaults; load
		// then overwrites every field with the stored values.
		store = new ScopedPreferenceStore(new ProjectScope(project), "org.talvevan.ide"); //$NON-NLS-1$
		// A key that was never saved reads the store default, so the two options that loadDefaults
		// turns on read true on a new project as well.
		store.setDefault(KEY_FILL_ENABLED, true);
		store.setDefault(KEY_RESULT_IN_FULL_SIZE, true);
		load();
	}

	/**
	 * 构造仅内存的默认设置（无 IProject 实例，save 不做任何事）。
	 */
	public ChecksumSettings() {
		this.store = null;
		loadDefaults();
	}

	/** 默认值下 Flash 校验和默认不启用 */
	@Override
	public void loadDefaults() {
		super.loadDefaults();
		// Runs from the base constructor as well, so every instance starts disabled until load or
		// setEnabled changes it.
		this.enabled = false;
	}

	/** 从 ProjectScope preferences 加载各选项，部分选项缺失或非法时回退默认值。 */
	public void load() {
		// A missing boolean reads its store default (true for fillEnabled and resultInFullSize,
		// false otherwise), an int reads 0 and a string reads "".
		this.enabled = store.getBoolean(KEY_ENABLED);
		// Read first because the size, initial value, bit order and complement fallbacks below all
		// depend on the algorithm.
		this.algorithm = ChecksumAlgorithm.fromId(store.getString(KEY_ALGORITHM));
		String fill = store.getString(KEY_FILL_PATTERN);
		this.fillPattern = fill.isEmpty() ? DEFAULT_FILL_PATTERN : fill;
		this.startAddress = store.getString(KEY_START_ADDRESS);
		this.endAddress = store.getString(KEY_END_ADDRESS);
		this.size = store.getInt(KEY_SIZE);
		// A missing key reads as 0, which fails isValidSize and falls back to the algorithm's
		// size.
		if (!isValidSize(this.size)) {
			this.size = algorithm.getDefaultSize();
		}
		this.initialValue = store.getString(KEY_INITIAL_VALUE);
		if (this.initialValue.isEmpty()) {
			this.initialValue = algorithm.getDefaultInitialValue();
		}
		this.bitOrder = store.getString(KEY_BIT_ORDER);
		if (this.bitOrder.isEmpty()) {
			this.bitOrder = algorithm.getDefaultBitOrder();
		}
		this.complement = store.getString(KEY_COMPLEMENT);
		if (this.complement.isEmpty()) {
			this.complement = algorithm.getDefaultComplement();
		}
		this.alignment = store.getInt(KEY_ALIGNMENT);
		// A missing key reads as 0 and becomes DEFAULT_ALIGNMENT, which is 1.
		if (this.alignment <= 0) {
			this.alignment = DEFAULT_ALIGNMENT;
		}
		this.byteOrder = store.getString(KEY_BYTE_ORDER);
		if (this.byteOrder.isEmpty()) {
			this.byteOrder = BYTE_ORDER_LITTLE;
		}
		this.checksumSymbol = store.getString(KEY_CHECKSUM_SYMBOL);
		if (this.checksumSymbol.isEmpty()) {
			this.checksumSymbol = DEFAULT_CHECKSUM_SYMBOL;
		}
		this.unitSize = store.getInt(KEY_UNIT_SIZE);
		if (!isValidUnitSize(this.unitSize)) {
			this.unitSize = DEFAULT_UNIT_SIZE;
		}
		this.reverseByteOrderInWord = store.getBoolean(KEY_REVERSE_BYTE_ORDER_IN_WORD);
		this.useAsInput = store.getBoolean(KEY_USE_AS_INPUT);
		this.fillEnabled = store.getBoolean(KEY_FILL_ENABLED);
		this.resultInFullSize = store.getBoolean(KEY_RESULT_IN_FULL_SIZE);
		// The custom CRC fields have no fallback, so a missing xorOut loads as "" rather than
		// "0x0"; getCustomXorOutLong returns 0 in both cases.
		this.customPolynomial = store.getString(KEY_CUSTOM_POLYNOMIAL);
		this.customRefin = store.getBoolean(KEY_CUSTOM_REFIN);
		this.customRefout = store.getBoolean(KEY_CUSTOM_REFOUT);
		this.customXorOut = store.getString(KEY_CUSTOM_XOROUT);
	}

	/** 将当前内存值写入 ProjectScope preferences 并持久化。 */
	public void save() {
		// Only the no-argument constructor leaves store null, so an in-memory instance never
		// writes anything.
		if (store == null) {
			return;
		}
		store.setValue(KEY_ENABLED, enabled);
		// Stored by id so that load can restore the algorithm through ChecksumAlgorithm.fromId.
		store.setValue(KEY_ALGORITHM, algorithm.getId());
		store.setValue(KEY_FILL_PATTERN, fillPattern);
		store.setValue(KEY_START_ADDRESS, startAddress);
		store.setValue(KEY_END_ADDRESS, endAddress);
		store.setValue(KEY_SIZE, size);
		store.setValue(KEY_INITIAL_VALUE, initialValue);
		store.setValue(KEY_BIT_ORDER, bitOrder);
		store.setValue(KEY_COMPLEMENT, complement);
		store.setValue(KEY_ALIGNMENT, alignment);
		store.setValue(KEY_BYTE_ORDER, byteOrder);
		store.setValue(KEY_CHECKSUM_SYMBOL, checksumSymbol);
		store.setValue(KEY_UNIT_SIZE, unitSize);
		store.setValue(KEY_REVERSE_BYTE_ORDER_IN_WORD, reverseByteOrderInWord);
		store.setValue(KEY_USE_AS_INPUT, useAsInput);
		store.setValue(KEY_FILL_ENABLED, fillEnabled);
		store.setValue(KEY_RESULT_IN_FULL_SIZE, resultInFullSize);
		store.setValue(KEY_CUSTOM_POLYNOMIAL, customPolynomial);
		store.setValue(KEY_CUSTOM_REFIN, customRefin);
		store.setValue(KEY_CUSTOM_REFOUT, customRefout);
		store.setValue(KEY_CUSTOM_XOROUT, customXorOut);
		try {
			// A failed flush is logged and not rethrown; the values already passed to setValue
			// remain in the store and in memory.
			store.save();
		} catch (IOException e) {
			Logging.logError("Failed to save flash checksum settings", e, "org.talvevan.ide"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
