package org.talvevan.ide.tools.cpuinfo.mmu;

/**
 * Источник физической памяти для {@link PageTableWalker}.
 */
@FunctionalInterface
public interface PhysMemReader {
	/**
	 * Считывает {@code size} байт по физическому адресу {@code physAddr}.
	 *
	 * @param physAddr физический адрес
	 * @param size число байт
	 * @return прочитанные байты или {@code null}, если адрес недоступен
	 * @throws Exception если чтение не удалось
	 */
	byte[] read(long physAddr, int size) throws Exception;
}
