#!/usr/bin/env python3
"""Stand-in for an ACP-200 optical mark reader (the card scanner the GAS agent reads from).

It opens a pseudo-terminal (raw, echo off), links its slave side as /dev/ttyUSB<n> (root needed)
so that the agent's serial port scan lists it, answers the reader dialogue (version, config,
status, reset, eject) and sends the score cards it is given, one at a time, each encoded in the
reader's card layout. It stays silent until it has a whole command (up to its CR).

Card file, one card per line ('#' starts a comment):
    <id>,<s1>,...,<s18>                 default card; a score is 1-19 (1-8 on a four-ball card),
                                        P (pickup) or empty (no mark)
    <id>,<s1>,...,<s18>,<p1>,...,<p18>  four-ball card; a player is 1 or 2
    BAD                                 a card with bytes lacking the data marker (read as invalid)
Give '-' as the file to type cards on stdin while it runs.

    sudo python3 stubs/acp200_emulator.py [--link /dev/ttyUSB9] [--card-version 2] cards.txt
"""
import argparse
import os
import queue
import select
import signal
import sys
import threading
import time
import tty

ESC, CR = 0x1B, 0x0D
MASK = {1: 0x01, 2: 0x02, 3: 0x04, 4: 0x08, 5: 0x10, 6: 0x40,
        7: 0x01, 8: 0x02, 9: 0x04, 10: 0x08, 11: 0x10, 12: 0x40}
CARD_DELAY_S = 0.2  # quiet time after a status reply before a card goes out


def encode(ver, cid, scores, players=None):
    """Card bytes: two bytes per timing mark, each with the 0x20 data marker."""
    n = 41 if ver == 2 else 31
    d = [0x20] * (2 * n)
    off = 10 if ver == 2 else 0

    def mark(ch, t):
        d[(t - 1) * 2 + (1 if ch >= 7 else 0)] |= MASK[ch]

    if players:
        mark(11, 16 + off)
    for k in range(13):
        if cid >> (2 * k) & 1:
            mark(11, 19 + off + k)
        if cid >> (2 * k + 1) & 1:
            mark(12, 19 + off + k)
    for h, s in enumerate(scores, 1):
        ch = 10 - ((h - 1) % 9 + 1)
        if players:
            first, last = (18, 26) if h <= 9 else (3, 11)
            p1, p2 = (17, 16) if h <= 9 else (2, 1)
            mark(ch, (p1 if players[h - 1] == 1 else p2) + off)
            if s == 'P':
                mark(ch, first + off)
            elif s:
                mark(ch, last + off - s + 1)
        else:
            first, last = (16, 26) if h <= 9 else (1, 11)
            if s == 'P':
                mark(ch, first + off)
            elif s:
                if s >= 10:
                    mark(ch, first + 1 + off)
                    s -= 10
                if s:
                    mark(ch, last + off - s + 1)
    return bytes(d)


def parse_card(line, ver):
    if line.upper() == 'BAD':
        return bytes([0x01] * (82 if ver == 2 else 62))
    f = [x.strip() for x in line.split(',')]
    if len(f) not in (19, 37):
        raise ValueError('expected 19 or 37 fields, got %d' % len(f))
    scores = [x.upper() if x.upper() == 'P' else (int(x) if x else None) for x in f[1:19]]
    players = [int(x) for x in f[19:]] if len(f) == 37 else None
    return encode(ver, int(f[0]), scores, players)


def feed(src, ver, cards):
    for line in src:
        line = line.split('#', 1)[0].strip()
        if line:
            try:
                cards.put(parse_card(line, ver))
            except ValueError as e:
                print('skipped card %r: %s' % (line, e), file=sys.stderr, flush=True)


def reply(body):
    """The reader's answer to one command (ESC framing removed)."""
    if body == b'V':
        return b'ACP-200 V2.0\r'
    if body == b'GC':
        return bytes([0x08, 0x08, 0x00, 0x00, CR])  # offset timing on, decay 0, threshold 8
    if body == b'S':
        return bytes([0x08, CR])  # transport clear
    if body == b'Z':
        return b'*\r'
    return b'G\r'


def main():
    ap = argparse.ArgumentParser(description='ACP-200 card reader emulator')
    ap.add_argument('--link', default='/dev/ttyUSB9')
    ap.add_argument('--card-version', type=int, choices=(1, 2), default=2)
    ap.add_argument('cards')
    a = ap.parse_args()

    master, slave = os.openpty()
    tty.setraw(slave)
    name = os.ttyname(slave)
    os.chmod(name, 0o666)
    if os.path.lexists(a.link):
        os.remove(a.link)
    os.symlink(name, a.link)

    def stop(*_):
        if os.path.islink(a.link) and os.readlink(a.link) == name:
            os.remove(a.link)
        os._exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    cards = queue.Queue()
    src = sys.stdin if a.cards == '-' else open(a.cards)
    threading.Thread(target=feed, args=(src, a.card_version, cards), daemon=True).start()
    print('ACP-200 emulator on %s -> %s' % (a.link, name), flush=True)

    buf = b''
    send_at = None  # when the next card goes out
    awaiting_eject = False
    # The status asked right after the config is followed by an input flush; cards go out only
    # after later ones, when the agent is waiting for a card.
    after_config = False
    while True:
        if select.select([master], [], [], 0.05)[0]:
            buf += os.read(master, 256)
            while CR in buf:
                line, buf = buf.split(bytes([CR]), 1)
                body = line.lstrip(bytes([ESC]))
                if not body:
                    continue
                os.write(master, reply(body))
                send_at = None
                if body == b'EF':
                    awaiting_eject = False
                elif body == b'GC':
                    after_config = True
                elif body == b'S' and after_config:
                    after_config = False
                elif body == b'S' and not awaiting_eject:
                    send_at = time.time() + CARD_DELAY_S
        if send_at and time.time() >= send_at and not cards.empty():
            os.write(master, cards.get() + bytes([CR]))
            send_at, awaiting_eject = None, True


if __name__ == '__main__':
    main()
