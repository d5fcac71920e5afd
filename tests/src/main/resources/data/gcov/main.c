#include <stdio.h>
static int square(int x) { return x * x; }
int main(void) { int s = 0; for (int i = 0; i < 3; i++) s += square(i); printf("sum of squares 0..2 = %d\n", s); return 0; }
