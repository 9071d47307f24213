#!/usr/bin/env bash
# Stand-in for the club's default printer: CUPS with Debian's cups-pdf virtual printer, added as
# printer "GAS" and made the default printer, the one every agent print job goes to. Each printed
# page arrives as a PDF in $HOME/PDF of the user running the agent.
# Run as root (Debian): bash stubs/cups_pdf_printer.sh
set -euo pipefail
if ! command -v cupsd > /dev/null || ! command -v lpr > /dev/null || ! dpkg -s printer-driver-cups-pdf > /dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf > /dev/null
fi
pgrep -x cupsd > /dev/null || cupsd
for _ in $(seq 50); do
    lpstat -r 2> /dev/null | grep -q 'is running' && break
    sleep 0.2
done
lpadmin -p GAS -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d GAS
