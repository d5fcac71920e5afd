package org.talvevan.ide.tools.liveexpressions;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the Live Watch view; its state location holds the saved expressions.
 */
public class Activator extends Plugin
{
  public static final String PLUGIN_ID = "org.talvevan.ide.tools.liveexpressions"; //$NON-NLS-1$

  private static Activator plugin;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    super.stop(context);
  }

  public static Activator getDefault()
  {
    return plugin;
  }
}
