package org.talvevan.ide.tools.liveexpressions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Works on files in the plugin state location. Every exception is swallowed, so callers never see
 * an error.
 */
public class ExpressionState
{
  private static final String STATE_SAVED_EXPR = "saved_expr.dat";
  private static final String STATE_PARAMS = "params.dat";

  /**
   * Ensures the saved expressions file exists and adds an empty expression.
   */
  public static void loadExpressions(ArrayList<Expression> expressions)
  {
    try
    {
      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_SAVED_EXPR).toFile();
      if (!file.exists())
      {
        file.createNewFile();
      }
    }
    catch (Exception e)
    {
    }

    // create a pristine (empty) expression
    expressions.add(new Expression(null, null));
  }

  /**
   * Recreates the saved expressions file if it exists.
   */
  public static void saveExpressions(List<Expression> expressions)
  {
    try
    {
      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_SAVED_EXPR).toFile();
      if (file.exists())
      {
        // Delete then create leaves an empty file. A missing file is not created here.
        file.delete();
        file.createNewFile();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Ensures the parameters file exists and returns an empty parameter list.
   */
  public static List<String> loadParams()
  {
    List<String> params = new ArrayList<String>();

    try
    {
      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_PARAMS).toFile();
      if (!file.exists())
      {
        file.createNewFile();
      }
    }
    catch (Exception e)
    {
    }

    return params;
  }

  /**
   * Recreates the parameters file if it exists.
   */
  public static void saveParams(ArrayList<String> params)
  {
    try
    {
      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_PARAMS).toFile();
      if (file.exists())
      {
        // Delete then create leaves an empty file. A missing file is not created here.
        file.delete();
        file.createNewFile();
      }
    }
    catch (Exception e)
    {
    }
  }
}
