/*
 * Marks an expression as an array, which findChild searches by index in blocks of 100.
 */
package org.talvevan.ide.tools.liveexpressions;

public class ArrayExpression extends Expression
{
  public ArrayExpression(String expression, Expression parent)
  {
    super(expression, parent);
  }
}
