#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources. $1 = project root (src/main), $2 = unpacked AARs (aars/target/aar), $3 = target.
# Needs Debian packages: aapt, android-framework-res.
set -euo pipefail
APP="$1"; AAR="$2"; T="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "aapt.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
res_args=(); pkgs=()
for d in "$AAR"/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res_args+=(-S "${d}res"); fi
  # an R class is needed for every library package that has resources (non-empty R.txt)
  if [ -s "${d}R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.app)   # the sources' R package; the manifest's package is the applicationId, whose R the sources also name
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$APP/src/main/AndroidManifest.xml" \
  -S "$APP/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" \
  -F "$T/resources.ap_"
