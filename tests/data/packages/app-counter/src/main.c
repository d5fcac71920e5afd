/* Test data: the counter example; counts up to COUNTER_LIMIT, then keeps a running total. */
#include "tiny.h"
#include "board.h"

#ifndef COUNTER_LIMIT
#define COUNTER_LIMIT 10
#endif

volatile int counter;
int values[COUNTER_LIMIT];
volatile int total;

int main(void)
{
	for (counter = 0; counter < COUNTER_LIMIT; counter++) {
		values[counter] = counter * counter;
	}
	total = tiny_sum(values, COUNTER_LIMIT);
	while (1) {
		counter++;
	}
	return 0;
}
