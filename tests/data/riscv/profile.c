/*
 * Test program of the profiling tests: a recursive and a looping function, their results printed
 * through semihosting, then the exit that ends QEMU's RISC-V virt machine.
 */
#include <stdio.h>
#include <stdlib.h>

static unsigned fib(unsigned n)
{
	return n < 2 ? n : fib(n - 1) + fib(n - 2);
}

static unsigned squares(unsigned n)
{
	unsigned sum = 0;
	for (unsigned i = 0; i < n; i++) {
		sum += i * i;
	}
	return sum;
}

int main(void)
{
	printf("fib(15) = %u\n", fib(15));
	printf("squares(1000) = %u\n", squares(1000));
	exit(0);
}
