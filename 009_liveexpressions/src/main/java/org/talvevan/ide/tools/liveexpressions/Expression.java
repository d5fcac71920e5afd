package org.talvevan.ide.tools.liveexpressions;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;

/**
 * A node in the live-expressions tree. Children are loaded lazily, and an empty gdbVarName means
 * the node is bound to no gdb variable.
 */
public class Expression
{

  private String expression;
  private Expression parent;
  private String gdbVarName; // gdb var name
  private String gdbTempVarName = ""; // gdb var of *(type *)address, read in place of gdbVarName
  private String type;
  private String gdbPathExpression;
  private String value;
  private String address;
  private MIFrame location;
  private int size;
  private int nrChildren;
  private ArrayList<Expression> children;
  private boolean editable;

  private boolean livewatched;
  private boolean liveplot;
  private boolean pristine;
  private boolean canGDBWatch;
  private boolean canTelnetWatch;

  private String format;

  /**
   * Text fields start as "" except gdbPathExpression, which stays null. A new node is pristine and
   * neither live-watched nor plotted.
   */
  public Expression(String expression, Expression parent)
  {
    this.gdbVarName = "";
    this.type = "";
    this.value = "";
    this.address = "";
    this.location = null;
    this.size = 0;
    this.nrChildren = 0;
    children = new ArrayList<Expression>();

    livewatched = false;
    liveplot = false;
    pristine = true;
    
    format = "";

    this.expression = expression;

    this.parent = parent;
  }

  /**
   * Uses the reported child count rather than loaded children, so this can be true while
   * getExpressions() is still empty.
   */
  public boolean isComplex()
  {
    if (this.nrChildren > 0)
    {
      return true;
    }

    return false;
  }

  public String getExpression()
  {
    return this.expression;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
  
  public String getFormat()
  {
    return format;
  }

  public void setFormat(String format)
  {
    this.format = format;
  }

  public boolean isEditable()
  {
    return this.editable;
  }

  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  public void setNumChildren(int nrChildren)
  {
    this.nrChildren = nrChildren;
  }

  public int getNumChildren()
  {
    return this.nrChildren;
  }

  /**
   * Returns the live list, so callers that add or clear change this node.
   */
  public ArrayList<Expression> getExpressions()
  {
    return children;
  }

  public Expression getParent()
  {
    return parent;
  }

  public String getGdbVarName()
  {
    return gdbVarName;
  }

  public void setGdbVarName(String gdbVarName)
  {
    this.gdbVarName = gdbVarName;
  }

  public void addChildExpression(Expression childExpr)
  {
    children.add(childExpr);
  }

  /**
   * Replaces the children with the given list, which becomes the live list.
   */
  public void setChildrens(ArrayList<Expression> children)
  {
    this.children = children;
  }

  public String getGdbTempVarName()
  {
    return gdbTempVarName;
  }

  public void setGdbTempVarName(String gdbTempVarName)
  {
    this.gdbTempVarName = gdbTempVarName;
  }

  public boolean isCanGDBWatch()
  {
    return canGDBWatch;
  }

  public void setCanGDBWatch(boolean canGDBWatch)
  {
    this.canGDBWatch = canGDBWatch;
  }

  public boolean isCanTelnetWatch()
  {
    return canTelnetWatch;
  }

  public void setCanTelnetWatch(boolean canTelnetWatch)
  {
    this.canTelnetWatch = canTelnetWatch;
  }

  public String getGdbPathExpression()
  {
    return gdbPathExpression;
  }

  public void setGdbPathExpression(String gdbPathExpression)
  {
    this.gdbPathExpression = gdbPathExpression;
  }

  public boolean isPristine()
  {
    return pristine;
  }

  public void setPristine(boolean pristine)
  {
    this.pristine = pristine;
  }

  /**
   * Clears gdb state and detaches the node from its parent. Expression text, location, format and
   * the watch and plot flags are kept.
   */
  public void reset()
  {
    parent = null;
    gdbVarName = "";
    type = "";
    value = "";
    address = "";
    size = 0;
    nrChildren = 0;
    children.clear();
    pristine = true;
  }

  public boolean inContext()
  {
    return !gdbVarName.isEmpty();
  }

  private Expression findChild(Expression expr, String childName)
  {
    // Arrays with more than 100 elements hold their elements in blocks of 100,
    // so the element is looked up by its index (the last name segment) in the matching block.
    if (expr instanceof ArrayExpression && expr.getNumChildren() > 100)
    {
      String[] segs = childName.split("\\.");
      String indexStr = segs[segs.length - 1];
      try
      {
        int index = Integer.parseInt(indexStr);

        // Example: index 250 is block 2, position 50.
        int blockNr = index / 100;
        if (blockNr < 0 || blockNr >= expr.getExpressions().size())
        {
          return null;
        }

        Expression arrBlock = expr.getExpressions().get(blockNr);

        int blockIndex = index % 100;
        if (blockIndex < 0 || blockIndex >= arrBlock.getExpressions().size())
        {
          return null;
        }

        Expression arrElement = arrBlock.getExpressions().get(index % 100);

        return arrElement;
      }
      catch (NumberFormatException e)
      {
        return null;
      }
    }

    for (Expression tmp : expr.getExpressions())
    {
      if (tmp.getGdbVarName().equals(childName))
      {
        return tmp;
      }
    }

    return null;
  }

  /**
   * Returns this node, a descendant, or null. Null comes when the path neither equals nor starts
   * with this node's gdb var name followed by a dot, or when a segment has no child.
   */
  public Expression findExpression(String path)
  {
    Expression found = null;

    // Direct match: 'path' points to this expression
    if (path.equals(gdbVarName))
    {
      found = this;
    }

    // The path starts with this expression's gdb var name,
    // so descend into the children hierarchy
    else if (path.startsWith(gdbVarName + "."))
    {
      found = this;
      String[] pathSeg = path.split("\\.");
      int pathSegCtr = 1;

      // Walk down one level per path segment using the aggregated variable name,
      // e.g. for 'a.b.c' first look up child 'a.b', then 'a.b.c' inside it
      String name = pathSeg[0];
      while (path.contains("."))
      {
        name += "." + pathSeg[pathSegCtr];
        found = findChild(found, name);
        if (found == null)
        {
          return found;
        }

        // Each pass drops the leading segment, so the loop runs once per dot in the original path.
        path = path.substring(path.indexOf(".") + 1);
        ++pathSegCtr;
      }
    }

    return found;
  }

  public boolean isLivewatched()
  {
    return livewatched;
  }

  public void setLivewatched(boolean livewatched)
  {
    this.livewatched = livewatched;
  }

  public MIFrame getLocation()
  {
    return location;
  }

  public void setLocation(MIFrame location)
  {
    this.location = location;
  }

  public boolean isLiveplot()
  {
    return liveplot;
  }

  public void setLiveplot(boolean liveplot)
  {
    this.liveplot = liveplot;
  }
}
