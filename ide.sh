#!/usr/bin/env bash
# Starts the built IDE (ide/target/ide, made by `mvn -B install`).
#   ./ide.sh [WORKSPACE]                 opens the workbench on WORKSPACE (default ~/workspace-ide)
#   ./ide.sh -application ID [ARGS...]   runs application ID headless and exits with its exit code
# Environment: IDE_VMARGS (JVM options, e.g. -Duser.home=...), IDE_WORKSPACE (workspace of an
# application run), IDE_CONFIGURATION (the OSGi configuration area; default: a fresh one per run).
set -e
root=$(cd "$(dirname "$0")" && pwd)
ide="$root/ide/target/ide"
if [ ! -f "$ide/configuration/config.ini" ]; then
	echo "The IDE is not built: run 'mvn -B install -DskipTests' first." >&2
	exit 2
fi
launcher=$(ls "$ide"/plugins/org.eclipse.equinox.launcher-*.jar)
configuration="${IDE_CONFIGURATION:-$(mktemp -d)}"
mkdir -p "$configuration"
cp "$ide/configuration/config.ini" "$configuration/config.ini"
args=()
if [ "$1" = "-application" ]; then
	workspace="${IDE_WORKSPACE:-$HOME/workspace-ide}"
else
	workspace="${1:-${IDE_WORKSPACE:-$HOME/workspace-ide}}"
	[ $# -gt 0 ] && shift
	args=(-application org.eclipse.ui.ide.workbench)
fi
mkdir -p "$workspace"
# shellcheck disable=SC2086
exec java $IDE_VMARGS -jar "$launcher" -configuration "$configuration" -data "$workspace" \
	-consoleLog -nosplash "${args[@]}" "$@"
