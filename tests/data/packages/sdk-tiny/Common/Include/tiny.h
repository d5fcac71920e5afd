/* Test data: the tiny SDK's one header. */
#ifndef TINY_H
#define TINY_H

#define TINY_VERSION 100

/* Sum of the first count values. */
int tiny_sum(const int *values, int count);

#endif
