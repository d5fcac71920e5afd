/* Test data: the tiny SDK's one source file. */
#include "tiny.h"

int tiny_sum(const int *values, int count)
{
	int sum = 0;
	for (int i = 0; i < count; i++) {
		sum += values[i];
	}
	return sum;
}
