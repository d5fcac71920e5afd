/* Test program of the debugging tests: counts a global variable in a loop, on QEMU's RISC-V virt machine. */
volatile unsigned int counter;

int main(void)
{
	counter = 0;
	for (;;) {
		counter++;
	}
	return 0;
}
