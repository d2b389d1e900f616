#!/bin/sh
# SoftHSM2 stands in for the chip card: this makes a token for the program in its own
# SOFTHSM2_CONF and token directory, and prints what to enter in the directory dialog.
# Usage: stubs/softhsm-token.sh [directory]   (default ~/.requesttool-softhsm; its token is made anew)
set -e
DIR=$(realpath -m "${1:-$HOME/.requesttool-softhsm}")
PROJECT=$(realpath "$(dirname "$0")/..")
LABEL=RequestTool
PIN=1234        # user PIN: 4 to 8 characters, as the card dialogs require
SO_PIN=12345678
LIB=$(dpkg -L libsofthsm2 | grep 'softhsm/libsofthsm2\.so$' | sort | head -n 1)
[ -n "$LIB" ] || { echo "libsofthsm2.so not found; install softhsm2" >&2; exit 1; }
rm -rf "$DIR/tokens"
mkdir -p "$DIR/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$DIR" > "$DIR/softhsm2.conf"
export SOFTHSM2_CONF="$DIR/softhsm2.conf"
softhsm2-util --init-token --free --label "$LABEL" --pin "$PIN" --so-pin "$SO_PIN" > /dev/null
cat <<END
Token "$LABEL" made in $DIR.
Start the program with it:
  cd $PROJECT && SOFTHSM2_CONF=$SOFTHSM2_CONF mvn -q compile exec:java
In the directory dialog tick the chip card option and enter:
  library: $LIB
  slot:    0
  PIN:     $PIN
The SO PIN (Card > Initialise card) is $SO_PIN.
END
