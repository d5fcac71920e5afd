/*
 * Test program of the MMU and CPU information views, on QEMU's RISC-V virt machine (rv64). main,
 * in M-mode, builds Sv39 page tables (RAM mapped to itself by a 1 GiB page, and MAPPED_VA to
 * page[] through all three levels), turns on satp and enters S-mode in supervisor(), which writes
 * through MAPPED_VA and then counts there. Built with -DFAULT it first loads from UNMAPPED_VA: a
 * load page fault, delegated to S-mode, whose trap vector is that load, so the hart stays on the
 * faulting instruction with scause, sepc and stval set.
 */
#include <stdint.h>

#define MAPPED_VA 0x40000000UL
#define UNMAPPED_VA 0x40001000UL
#define PTE(pa, flags) ((((uintptr_t)(pa)) >> 12 << 10) | (flags))
#define V 0x01
#define R 0x02
#define W 0x04
#define X 0x08
#define A 0x40
#define D 0x80

uint64_t root[512] __attribute__((aligned(4096)));
uint64_t level1[512] __attribute__((aligned(4096)));
uint64_t level0[512] __attribute__((aligned(4096)));
volatile uint32_t page[1024] __attribute__((aligned(4096)));

void supervisor(void)
{
	volatile uint32_t *mapped = (volatile uint32_t *)MAPPED_VA;

	mapped[0] = 0x5a5a5a5a;
#ifdef FAULT
	__asm__ volatile("la t0, 1f\n csrw stvec, t0\n .balign 4\n1: lw t1, 0(%0)" : : "r"(UNMAPPED_VA) : "t0", "t1");
#endif
	for (;;) {
		mapped[1]++;
	}
}

int main(void)
{
	root[2] = PTE(0x80000000UL, V | R | W | X | A | D);
	root[MAPPED_VA >> 30] = PTE(level1, V);
	level1[0] = PTE(level0, V);
	level0[0] = PTE(page, V | R | W | A | D);
	/* S-mode may reach all memory; misaligned accesses, breakpoints, U-mode calls and page faults trap to S-mode */
	__asm__ volatile("csrw pmpaddr0, %0\n csrw pmpcfg0, %1" : : "r"(-1L), "r"(0x1fL));
	__asm__ volatile("csrw medeleg, %0" : : "r"((1 << 0) | (1 << 3) | (1 << 8) | (1 << 12) | (1 << 13) | (1 << 15)));
	__asm__ volatile("csrw satp, %0\n sfence.vma" : : "r"((8UL << 60) | ((uintptr_t)root >> 12)));
	__asm__ volatile("csrw mepc, %0\n csrs mstatus, %1\n mret" : : "r"(supervisor), "r"(1UL << 11));
	return 0;
}
