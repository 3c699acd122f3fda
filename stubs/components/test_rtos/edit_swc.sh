#!/bin/bash
# Stand-in: the software component's settings wizard, in place of the one that ships with the FPGA tools
echo "edit_swc: "
for arg in "$@"; do
   echo "$arg"
done
exit 0
