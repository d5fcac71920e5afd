/* Test data: the MPS2 AN385 board. */
#ifndef BOARD_H
#define BOARD_H

#define BOARD_NAME "mps2-an385"
#define BOARD_RAM_BASE 0x20000000u

#endif
