/*
 * The settings of a model launch configuration. They are the Nuclei Model settings of an RVProf
 * configuration, which the project wizard writes under the model type's own prefix
 * (org.talvevan.ide.tools.model.); the RVProf plug-in's Configuration reads them under the prefix
 * of the configuration's type.
 */
package org.talvevan.ide.tools.model;

public class Configuration extends org.talvevan.ide.tools.rvprof.Configuration {
}
