/* Test data: the QEMU virt RISC-V board. */
#ifndef BOARD_H
#define BOARD_H

#define BOARD_NAME "qemu-virt-rv"
#define BOARD_RAM_BASE 0x80000000u

#endif
