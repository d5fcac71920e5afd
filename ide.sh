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
	args=(-product org.talvevan.ide.tools.welcome.product)
fi
# Exit code 23 is the workbench's restart: it starts again on the workspace that Switch Workspace
# put first among the recent ones of the configuration area (the same one when none was chosen).
while :; do
	mkdir -p "$workspace"
	rc=0
	# shellcheck disable=SC2086
	java $IDE_VMARGS -jar "$launcher" -configuration "$configuration" -data "$workspace" \
		-consoleLog -nosplash "${args[@]}" "$@" || rc=$?
	[ $rc -eq 23 ] || exit $rc
	recent=$(sed -n 's/^RECENT_WORKSPACES=//p' "$configuration/.settings/org.eclipse.ui.ide.prefs" 2>/dev/null)
	recent=$(printf '%s' "${recent%%\\n*}" | sed 's/\\\(.\)/\1/g')
	workspace="${recent:-$workspace}"
done
