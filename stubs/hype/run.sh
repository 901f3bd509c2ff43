#!/bin/sh
# Stand-in for the run.sh of the HYPE trend toolkit, which no registry serves: runs trends.py on
# the folder given as its argument.
exec python3 "$(dirname "$0")/trends.py" "$1"
