package org.talvevan.ide.wizard.internal.launch;

/**
 * Holds the settings of a QEMU aarch64 debug launch: the same settings, with the same defaults, as
 * the Arm QEMU launch. The launch generator copies every value with its setter.
 */
public class ProjectLaunchQEMUAarch64 extends ProjectLaunchQEMUArm {
}
