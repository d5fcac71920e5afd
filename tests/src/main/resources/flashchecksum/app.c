/*
 * Test program of the flash checksum: an image with a 4-byte __checksum slot in flash (.rodata,
 * placed in flash by picolibc's linker script), which the IDE fills after each build. Built with
 * riscv64-unknown-elf-gcc -march=rv32imac -mabi=ilp32 --specs=picolibc.specs -Os -o app.elf app.c
 */
#include <stdint.h>

const uint32_t __checksum = 0;

int main(void)
{
	/* a volatile read, so the slot stays in the image and is read from flash */
	return *(const volatile uint32_t *) &__checksum != 0;
}
