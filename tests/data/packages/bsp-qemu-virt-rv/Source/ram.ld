/* Test data: everything in the RAM QEMU's virt machine loads the image into. */
MEMORY { RAM (rwx) : ORIGIN = 0x80000000, LENGTH = 128K }
ENTRY(_start)
SECTIONS {
	.text : { *(.text.init) *(.text .text.*) } > RAM
	.rodata : { *(.rodata .rodata.* .srodata .srodata.*) } > RAM
	.data : { __global_pointer$ = . + 0x800; *(.data .data.* .sdata .sdata.*) } > RAM
	.bss (NOLOAD) : { __bss_start = .; *(.sbss .sbss.* .bss .bss.* COMMON) . = ALIGN(4); __bss_end = .; } > RAM
	__stack_top = ORIGIN(RAM) + LENGTH(RAM);
}
