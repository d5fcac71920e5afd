/* Test data: Cortex-M3 vector table and reset handler: .data copied, .bss zeroed, main. */
	.syntax unified
	.thumb
	.section .vectors, "a"
	.word __stack_top
	.word Reset_Handler
	.text
	.thumb_func
	.globl Reset_Handler
Reset_Handler:
	ldr r0, =__data_start
	ldr r1, =__data_end
	ldr r2, =__data_load
1:	cmp r0, r1
	bge 2f
	ldr r3, [r2], #4
	str r3, [r0], #4
	b 1b
2:	ldr r0, =__bss_start
	ldr r1, =__bss_end
	movs r2, #0
3:	cmp r0, r1
	bge 4f
	str r2, [r0], #4
	b 3b
4:	bl main
5:	b 5b
