package org.talvevan.ide.tools.liveexpressions;

/**
 * A slice of a large array's elements, from fromIndex to toIndex inclusive, shown as one node
 * under the array; it reads its elements through the array's gdb variable.
 */
public class ArrayBlock extends Expression
{
  private int fromIndex;
  private int toIndex;

  public ArrayBlock(String expression, Expression parent, int fromIndex, int toIndex)
  {
    super(expression, parent);
    this.fromIndex = fromIndex;
    this.toIndex = toIndex;
  }

  public int getFromIndex()
  {
    return fromIndex;
  }

  public int getToIndex()
  {
    return toIndex;
  }
}
