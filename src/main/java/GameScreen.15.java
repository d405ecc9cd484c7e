import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, GameConstants {

    private static Graphics canvasGraphics;
    private static boolean flipped;
    private static Sprite font;
    private static Sprite bannerSprite;
    public static Random random = new Random();
    public static int frameCount;
    public static Display display;
    public static Graphics screenGraphics;
    private static long paintCount = 0L;
    private static int cursorX;
    private static int menuY;
    private static int itemHeight;
    private static int frameIndex;
    private static int[] handValues;
    private static int keyState;
    private static int healthMax;
    private static int healthStep;
    private static Lane[] menuEntries;
    private static byte playerCount;
    private static int bombCount;
    private static int[] baseScores;
    private static int cardOffsetX;
    private static int[] altScores;
    private static Player[] players;
    private static String[] labels;
    public static int offset;
    private static MidiPlayer loader;
    private static Thread gameThread;
    private static int activeSlot;

    // Pays out the pot: each ranked player takes back its bet and a share of the bets of the players ranked below it
    private static void distributeTricks() {
        // Snapshots chips before any payout so the net change per player can be worked out
        // afterwards.
        for (int rank = 0; rank < playerCount; rank++) {
            altScores[menuEntries[rank].seat] = players[menuEntries[rank].seat].chips;
        }
        // Runs over menuEntries from best hand to worst. The pot in cardOffsetX shrinks with every
        // payout, and once it is zero the remaining ranks are left untouched. Each rank first takes
        // back whatever of its bet the ranks above did not claim.
        for (int rank = 0; rank < playerCount; rank++) {
            if (cardOffsetX != 0) {
                players[menuEntries[rank].seat].addChips(players[menuEntries[rank].seat].totalCalled);
                cardOffsetX -= players[menuEntries[rank].seat].totalCalled;
                // betterHand returning null counts as a tie. Tied entries must sit directly after
                // rank for the rank + tie indexing below to reach them.
                int tieCount = 1;
                for (int other = rank + 1; other < playerCount; other++) {
                    if (betterHand(menuEntries[other], menuEntries[rank]) == null) {
                        tieCount++;
                    }
                }
                // Ranks below the tie group are collected from, once per tie group, in the pass of
                // its first member. Busted (isFolded) players are skipped, so their bets are never
                // drawn on here.
                for (int other = rank + tieCount; other < playerCount; other++) {
                    if (!players[menuEntries[other].seat].isFolded && (rank == 0 || betterHand(menuEntries[rank - 1], menuEntries[rank]) != null)) {
                        int otherBet = players[menuEntries[other].seat].totalCalled;
                        // otherBet is read once before this loop, so every tied player takes a
                        // share of the same starting amount. Each share is min(tied bet, otherBet)
                        // / tieCount. For example, with two tied bets of 100 and a lower bet of
                        // 300, each tied player gains 50 and the lower bet drops to 200.
                        // Remainders of the division stay in the lower player's bet.
                        for (int tie = 0; tie < tieCount; tie++) {
                            if (otherBet > players[menuEntries[rank + tie].seat].totalCalled) {
                                int share = players[menuEntries[rank + tie].seat].totalCalled / tieCount;
                                players[menuEntries[rank + tie].seat].addChips(share);
                                cardOffsetX -= share;
                                players[menuEntries[other].seat].totalCalled -= share;
                            } else {
                                int share = otherBet / tieCount;
                                players[menuEntries[rank + tie].seat].addChips(share);
                                cardOffsetX -= share;
                                players[menuEntries[other].seat].totalCalled -= share;
                            }
                        }
                    }
                }
                players[menuEntries[rank].seat].totalCalled = 0;
                // Net change for this hand: chips now minus the snapshot taken in the first loop.
                // bombCount sums these changes.
                baseScores[menuEntries[rank].seat] = players[menuEntries[rank].seat].chips - altScores[menuEntries[rank].seat];
                bombCount += baseScores[menuEntries[rank].seat];
                continue;
            }
            return;
        }
    }

    private static int maxScore() {
        // Reads players[0] without checking playerCount, so at least one player is assumed.
        int best = players[0].chips;
        for (int index = 1; index < playerCount; index++) {
            int chips;
            if ((chips = players[index].chips) > best) {
                best = chips;
            }
        }
        return best;
    }

    private static int coinFlip() {
        // When string 0 is "VOUS" the spelled-out rank names are always used. Otherwise it is a
        // random bit; & 1 keeps the result at 0 or 1 even when Math.abs returns a negative value.
        if (getString(0).compareTo("VOUS") == 0) {
            return 1;
        } else {
            return Math.abs(random.nextInt()) & 1;
        }
    }

    // Builds the spoken description of a hand; rank names are used either spelled out or through the generic template
    private static String formatPlay(int handType, Player player) {
        // An unhandled handType returns the empty string.
        String text = "";
        int flip = 0;

        switch (handType) {
            case 1:
                text = labels[player.rankTotals[0]];
                break;

            case 2:
                // Each call can draw from random, both here and for the "2" choice, so the wording
                // varies between calls.
                flip = coinFlip();
                text = flip != 0
                        ? (labels[player.rankTotals[0]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[0]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[0]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[0]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[0]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "")))))))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "");
                break;

            case 3:
                flip = coinFlip();
                text = flip != 0
                        ? (labels[player.rankTotals[0]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[0]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[0]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[0]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[0]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "")))))))
                        + getString(645)
                        + (labels[player.rankTotals[2]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[2]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[2]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[2]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[2]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[2]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[2]], "", "", "")))))))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "") + getString(645) + formatTemplate(getString(377), labels[player.rankTotals[2]], "", "", "");
                break;

            case 4:
                flip = coinFlip();
                text = flip != 0
                        ? (labels[player.rankTotals[0]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[0]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[0]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[0]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[0]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "")))))))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "");
                break;

            case 5:
                // Uses the first and fifth cards, so rankTotals needs at least five entries for this
                // hand type.
                text = labels[player.rankTotals[0]] + getString(642) + labels[player.rankTotals[4]];
                break;

            case 6:
                text = labels[player.rankTotals[0]] + getString(644);
                break;

            case 7:
                // The separator is picked before the coin flip. Only the spelled-out branch
                // surrounds it with spaces.
                String separator = (flip = Math.abs(random.nextInt()) & 1) != 0 ? getString(640) : getString(641);
                flip = coinFlip();
                text = flip != 0
                        ? (labels[player.rankTotals[0]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[0]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[0]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[0]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[0]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "")))))))
                        + " " + separator + " "
                        + (labels[player.rankTotals[3]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[3]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[3]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[3]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[3]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[3]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[3]], "", "", "")))))))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "") + separator + formatTemplate(getString(377), labels[player.rankTotals[3]], "", "", "");
                break;

            case 8:
                flip = coinFlip();
                text = flip != 0
                        ? (labels[player.rankTotals[0]].compareTo("A") == 0 ? getString(387)
                        : (labels[player.rankTotals[0]].compareTo("K") == 0 ? getString(388)
                        : (labels[player.rankTotals[0]].compareTo("Q") == 0 ? getString(389)
                        : (labels[player.rankTotals[0]].compareTo("J") == 0 ? getString(390)
                        : (labels[player.rankTotals[0]].compareTo("8") == 0 ? getString(391)
                        : (labels[player.rankTotals[0]].compareTo("2") == 0 ? ((Math.abs(random.nextInt()) & 1) != 0 ? getString(392) : getString(393))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "")))))))
                        : formatTemplate(getString(377), labels[player.rankTotals[0]], "", "", "");
                break;

            case 9:
                text = labels[player.rankTotals[0]] + getString(642) + labels[player.rankTotals[4]];
                break;
        }

        return text;
    }

    // Browses the text table: left/right step by one, other keys by fifty, wrapping around
    private static void drawHud() {
        setSlots(1, -1);
        if ((keyState & 0x1010) != 0) {
            --offset;
        }
        if ((keyState & 0x2040) != 0) {
            ++offset;
        }
        if ((keyState & 0x900) != 0) {
            offset -= 50;
        }
        if ((keyState & 0x404) != 0) {
            offset += 50;
        }
        // Wraps offset into 0..645, the size of the text table. One correction is enough because a
        // single frame moves it by at most 51. For example, 10 - 50 gives -40, which becomes 606.
        if (offset < 0) {
            offset += 646;
        } else if (offset >= 646) {
            offset -= 646;
        }
        // Leaving the browser happens before anything is drawn this frame.
        if ((keyState & 0x8000) != 0) {
            setGameState(11);
            return;
        }
        // The clip is saved and restored around the drawing so the 130x130 clip does not stay in
        // effect afterwards.
        pushClip();
        setClipRect(0, 0, 130, 130);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 130, 130);
        bannerSprite.colorIndex = 0;
        bannerSprite.drawText(screenGraphics, "<", 10, 10, 4);
        bannerSprite.drawText(screenGraphics, new StringBuffer().append("STRING ").append(offset).toString(), 65, 10, 1);
        bannerSprite.drawText(screenGraphics, ">", 120, 10, 8);
        font.colorIndex = 0;
        font.drawTextBlock(screenGraphics, getString(offset), 65, 65, 3, 128, 0, -1);
        popClip();
    }

    private void startLoading() {
        // The loader and its thread are created only once. Later calls reuse them and only reload
        // the sound data.
        if (loader == null) {
            loader = new MidiPlayer(16, CMIDlet.instance, CMIDlet.gameScreen);
            gameThread = new Thread(loader);
            gameThread.start();
        }
        loadResources("/4");
        for (int slot = 0; slot < 16; ++slot) {
            // A failing slot is reported and skipped, so the remaining slots still load.
            try {
                MidiPlayer.addTrack(getResourceBytes(slot));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Resources are released only after all 16 slots have been handed to MidiPlayer.
        clearResources();
    }

    private static void releaseLoader() {
        // -1 marks that nothing is playing, so stop is not repeated.
        if (activeSlot == -1) {
            return;
        }
        MidiPlayer.stop();
        activeSlot = -1;
    }

    private static void setActiveSlot(int slot) {
        // Nothing plays while flipped is false, and activeSlot keeps its value.
        if (!flipped) {
            return;
        }
        // Slots of 16 or more still play but are not recorded in activeSlot.
        if (slot < 16) {
            activeSlot = slot;
        }
        loader.play(slot);
    }
}
