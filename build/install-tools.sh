#!/usr/bin/env bash
# Installs what the build needs beyond Java and Maven: Debian's aapt, the API 29 framework
# resources it links against, and unzip (AARs); checks that Node (the engine page's stand-in host
# and npm) is there.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}"
fi
if ! node --version >/dev/null 2>&1; then
  echo "Node.js is missing: the engine page's libraries (npm) and its test host need it." >&2
  exit 1
fi
major="$(node --version | sed 's/^v\([0-9]*\).*/\1/')"
if [ "$major" -lt 20 ]; then
  echo "Node.js $(node --version) is too old: 20 or newer is needed." >&2
  exit 1
fi
echo "node $(node --version), $(aapt v 2>/dev/null | head -1)"
