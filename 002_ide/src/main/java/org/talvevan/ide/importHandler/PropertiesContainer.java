package org.talvevan.ide.importHandler;

/**
 * Base of the nodes the settings content provider shows below a project. Such a node has
 * children unless it is a SettingModel, the one kind in use.
 */
public class PropertiesContainer {

}
