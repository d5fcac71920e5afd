/* Test program of the debugging tests: counts a global variable in a loop, on QEMU's RISC-V virt machine. */
volatile unsigned int counter;

/* a struct global with an array member: the last counts seen, for the views that show children */
struct sample {
	unsigned int last;
	unsigned short history[4];
};
volatile struct sample sample;

int main(void)
{
	counter = 0;
	for (;;) {
		counter++;
		sample.last = counter;
		sample.history[counter % 4] = (unsigned short)counter;
	}
	return 0;
}
