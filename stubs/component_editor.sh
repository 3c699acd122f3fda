#!/bin/bash
# Stand-in: the component editor, in place of the separate program that ships with the FPGA tools
echo "component_editor: $*"
exit 0
