/**
 * Holds one seat's chips, bets, cards and career record, and makes the computer player's betting
 * decisions. addCard builds per-suit rank bitmasks for the hand. buildOutcomeTables must then fill
 * the shared static tables for the current board, because evaluateHands and updateRating read them
 * to sort every other two-card holding into loss, tie or win buckets and turn those into
 * fixed-point equity and rating. chooseAction gets flags from computeActionFlags, rolls against
 * the per-level weight tables and returns a numeric action code, leaving any size in betAmount for
 * collectBet. reset clears per-hand state, and saveState, saveSlot and their load counterparts
 * move the profile and seat records to and from byte arrays.
 */
public final class Player
    implements GameConstants
{
    /**
     * evaluateHand also writes into bestRanks and bestSuits, which tieBucket later compares
     * against; only the returned category is kept here, cut to a byte.
     */
    public final void updateHandClass()
    {
        handClass = (byte)GameScreen.evaluateHand(suitMasks, bestRanks, bestSuits, suitCounts);
    }

    public final void addChips(int amount)
    {
        chips += amount;
    }

    public final int takeChips(int amount)
    {
        // blindAmount keeps the requested amount even when fewer chips are taken; streetBet and
        // handBet are overwritten, not added to. Chips 30 and amount 50 return 30 and leave 0.
        blindAmount = amount;
        // An amount equal to chips also lands here; the result is the same as the else branch
        // would give, with 0 chips left.
        if(amount >= chips)
        {
            int taken = chips;
            chips = 0;
            streetBet = taken;
            handBet = taken;
            return taken;
        } else
        {
            chips -= amount;
            streetBet = amount;
            handBet = amount;
            return amount;
        }
    }

    /**
     * Only marks the stack as committed: no chips move until collectBet reads allInPending, and
     * the marker stays set until reset.
     */
    public final void goAllIn()
    {
        allInPending = true;
        betAmount = chips;
    }

    public final int collectBet(int action)
    {
        int amount;
        // Action 4 pays betAmount outright; otherwise the gap between betAmount and streetBet, plus
        // streetBet once goAllIn has set betAmount to the whole stack. betAmount 100, streetBet 20
        // pays 80, or 100 with the marker set.
        if(action == 4)
            amount = betAmount;
        else
        if(betAmount > streetBet)
            amount = (betAmount - streetBet) + (allInPending ? streetBet : 0);
        else
            amount = streetBet - betAmount + (allInPending ? blindAmount : 0);
        // All three totals move by the same amount. In the last branch, betAmount 30 against
        // streetBet 40 with no marker pays 10 and leaves streetBet at 50.
        streetBet += amount;
        handBet += amount;
        chips -= amount;
        // This trims betAmount after payment, so a later collectBet on the same street measures
        // its gap from the smaller target; betAmount 100 with blindAmount 20 becomes 80, and the
        // amount already returned is unchanged.
        if(GameScreen.battleMode && action == 5 && GameScreen.attackType == 1 && !allInPending)
            betAmount -= blindAmount;
        // Returns the amount paid.
        return amount;
    }

    /**
     * Clamps the planned size to the stack: capBet(500) with 300 chips leaves betAmount 300, while
     * any amount below chips is kept exactly as given.
     */
    public final void capBet(int amount)
    {
        if(amount >= chips)
            betAmount = chips;
        else
            betAmount = amount;
    }

    /**
     * Clears per-hand card, bet and draw state; chips, hasFolded, rating, equity and
     * actionsSinceFlop keep their values. Rank and suit -1 mark both hole cards as absent, which
     * recordPair checks for, and with randomLevel set, level -1 makes the next chooseAction draw a
     * fresh level.
     */
    public final void reset()
    {
        handClass = 0;
        cardRanks[0] = -1;
        cardSuits[0] = -1;
        cardRanks[1] = -1;
        cardSuits[1] = -1;
        for(int i = 0; i < 5; i++)
        {
            bestRanks[i] = 0;
            bestSuits[i] = 0;
        }

        suitMasks[0] = 0;
        suitMasks[1] = 0;
        suitMasks[2] = 0;
        suitMasks[3] = 0;
        suitCounts[0] = 0;
        suitCounts[1] = 0;
        suitCounts[2] = 0;
        suitCounts[3] = 0;
        streetBet = 0;
        handBet = 0;
        betAmount = 0;
        hasBluffed = false;
        hasStraightDraw = false;
        hasFlushDraw = false;
        forced = false;
        repeatCount = 0;
        if(randomLevel)
            level = -1;
        blindAmount = 0;
        allInPending = false;
    }

    // Precomputes the hand rank for every pair of unseen cards added to the board.
    public final void buildOutcomeTables()
    {
        for(int suit = 0; suit < 4; suit++)
            scratchMasks[suit] = 0;

        for(int bucket = 0; bucket < 4; bucket++)
            bucketTotals[bucket] = 0;

        // All known cards minus the two hole cards leave only the board, so the tables depend on
        // the board alone and every seat at the same board builds the same contents.
        for(int suit = 0; suit < 4; suit++)
            scratchMasks[suit] = suitMasks[suit];

        // Both hole cards must already be in suitMasks through addCard: the subtraction clears a
        // bit only when it is set, and a -1 suit left by reset indexes outside scratchMasks.
        for(int card = 0; card < 2; card++)
            scratchMasks[cardSuits[card]] -= 1 << cardRanks[card];

        // The loops visit every unordered pair of distinct cards once, the first card's index
        // suit*13+rank below the second's, 1326 pairs in all, so only cells [i][j] with i below j
        // are written. Cards already dealt are not skipped here; the readers skip them.
        for(int suit1 = 0; suit1 < 4; suit1++)
        {
            for(int rank1 = 0; rank1 < 13; rank1++)
            {
                for(int suit2 = suit1; suit2 < 4; suit2++)
                {
                    for(int rank2 = 0; rank2 < 13; rank2++)
                    {
                        // On the first suit2 pass the second rank restarts just above rank1, so no
                        // card pairs with itself and no pair repeats; when rank1 is 12 the jump to
                        // 13 plus the loop step ends the pass with nothing stored.
                        if(suit2 == suit1 && rank2 == 0)
                        {
                            rank2 = rank1 + 1;
                            if(rank2 == 13)
                                continue;
                        }
                        for(int suit = 0; suit < 4; suit++)
                            tempMasks[suit] = scratchMasks[suit];

                        tempMasks[suit1] |= 1 << rank1;
                        tempMasks[suit2] |= 1 << rank2;
                        // evaluateHand writes its five tie-break values into resultBuffer, which
                        // the following lines pack before the next pair overwrites them.
                        outcomeTable[suit1 * 13 + rank1][suit2 * 13 + rank2] = (byte)GameScreen.evaluateHand(tempMasks, resultBuffer, scratchSuits, suitCounts);
                        // The first four result values are packed as nibbles, two per byte, so
                        // they must lie in 0..15; the fifth is kept whole in tieRank4 and cut
                        // to one byte.
                        tieRanks01[suit1 * 13 + rank1][suit2 * 13 + rank2] = (byte)(resultBuffer[0] & 0xff);
                        tieRanks01[suit1 * 13 + rank1][suit2 * 13 + rank2] |= (byte)(resultBuffer[1] << 4 & 0xff);
                        tieRanks23[suit1 * 13 + rank1][suit2 * 13 + rank2] = (byte)(resultBuffer[2] & 0xff);
                        tieRanks23[suit1 * 13 + rank1][suit2 * 13 + rank2] |= (byte)(resultBuffer[3] << 4 & 0xff);
                        tieRank4[suit1 * 13 + rank1][suit2 * 13 + rank2] = (byte)(resultBuffer[4] & 0xff);
                    }

                }

            }

        }

    }

    public final void evaluateHands()
    {
        for(int suit = 0; suit < 4; suit++)
            scratchMasks[suit] = 0;

        // current is this seat's own category, and bestRanks receives the tie-break values that
        // tieBucket compares against.
        short current = GameScreen.evaluateHand(suitMasks, bestRanks, bestSuits, suitCounts);
        for(int bucket = 0; bucket < 4; bucket++)
            bucketTotals[bucket] = 0;

        for(int suit = 0; suit < 4; suit++)
            scratchMasks[suit] = suitMasks[suit];

        for(int card = 0; card < 2; card++)
            scratchMasks[cardSuits[card]] -= 1 << cardRanks[card];

        // Needs tables built for this board. Each holding with neither card among this seat's
        // known cards adds 1024, one unit, to bucket 0 when its stored category is below current,
        // bucket 2 when above, or the bucket tieBucket picks when equal.
        for(int suit1 = 0; suit1 < 4; suit1++)
        {
            for(int rank1 = 0; rank1 < 13; rank1++)
            {
                // Card index 51 has no partner above it, so by the time the loop reaches it every
                // holding is counted, and the test sits before the skip below so it runs even when
                // that card is known. With 600 units in bucket 0, none tied and 400 in bucket 2,
                // equity is 614, about 0.6, and winPercent 59.
                if(suit1 == 3 && rank1 == 12)
                {
                    equity = divideFixed(bucketTotals[0] + bucketTotals[1] / 2, bucketTotals[0] + bucketTotals[1] + bucketTotals[2]);
                    // 0x19000 is 100 in fixed point, so winPercent is a whole percentage: equity
                    // 512 gives 50.
                    winPercent = fixedToInt(multiplyFixed(equity, 0x19000));
                }
                // Skips a first card this seat holds or sees on the board; the same test on the
                // second card follows below.
                if((suitMasks[suit1] & 1 << rank1) != 0)
                    continue;
                for(int suit2 = suit1; suit2 < 4; suit2++)
                {
                    for(int rank2 = 0; rank2 < 13; rank2++)
                    {
                        if(suit2 == suit1 && rank2 == 0)
                        {
                            rank2 = rank1 + 1;
                            if(rank2 == 13)
                                continue;
                        }
                        if((suitMasks[suit2] & 1 << rank2) != 0)
                            continue;
                        for(int suit = 0; suit < 4; suit++)
                            tempMasks[suit] = scratchMasks[suit];

                        tempMasks[suit1] |= 1 << rank1;
                        tempMasks[suit2] |= 1 << rank2;
                        short outcome;
                        int bucket;
                        if((outcome = outcomeTable[suit1 * 13 + rank1][suit2 * 13 + rank2]) > current)
                        {
                            bucket = 2;
                        } else
                        if(outcome < current)
                        {
                            bucket = 0;
                        } else
                        {
                            bucket = tieBucket(suit1 * 13 + rank1, suit2 * 13 + rank2, current);
                        }
                        bucketTotals[bucket] += 1024;
                    }

                }

            }

        }

    }

    // Equal categories are broken by unpacking the opposing holding's stored detail nibbles
    // into resultBuffer for compareHands: bucket 0 when it ranks below the current hand, 2 when
    // above, 1 when even.
    public final int tieBucket(int first, int second, short current)
    {
        // The low nibble of the first byte is value 0 and its high nibble value 1, mirroring the
        // packing in buildOutcomeTables.
        resultBuffer[0] = tieRanks01[first][second] & 0xf;
        // Masking with 0xf0 before the shift drops the sign bits the byte gains when widened:
        // stored 0xA3, read as -93, gives 0xA0 and then 10.
        resultBuffer[1] = (tieRanks01[first][second] & 0xf0) >> 4;
        resultBuffer[2] = tieRanks23[first][second] & 0xf;
        resultBuffer[3] = (tieRanks23[first][second] & 0xf0) >> 4;
        resultBuffer[4] = tieRank4[first][second];
        short comparison = GameScreen.compareHands(bestRanks, resultBuffer, current);
        if(comparison < 0)
            return 0;
        if(comparison > 0)
            return 2;
        return 1;
    }

    public final void setScreenSlot(int from, int to)
    {
        // For seats 0..4, counts the seats strictly between from and to going upward from from and
        // wrapping after 4; the same seat gives 4, all the others.
        if(from == to)
        {
            screenSlot = 4;
            return;
        }
        // to 0 is the wrap point itself: from 2 passes seats 3 and 4, and 4 - 2 is 2.
        if(0 == to)
        {
            screenSlot = 4 - from;
            return;
        }
        int next;
        if(4 == from)
            next = 0;
        else
            next = from + 1;
        // from 1 to 3 gives 1, seat 2; from 3 to 1 wraps through 4 and 0 for 2; from 4 to 2 starts
        // next at 0 and gives 2.
        if(next <= to)
            screenSlot = to - next;
        else
            screenSlot = 4 + to - from;
    }

    public final void addCard(int card, int position)
    {
        // Card values keep the rank in bits 0..3 and the suit in bits 4..5, higher bits ignored:
        // 0x23 is rank 3 of suit 2.
        int rank = card & 0xf;
        int suit = card >> 4 & 3;
        // Setting a bit twice is harmless, but suitCounts still counts a repeated card, so each
        // card must be added once per hand. Positions 0 and 1 also record the hole cards; other
        // positions only touch masks and counts.
        suitMasks[suit] |= 1 << rank;
        suitCounts[suit]++;
        if(position == 0 || position == 1)
        {
            cardRanks[position] = rank;
            cardSuits[position] = (short)suit;
        }
    }

    public final void recordPair(int[] ranks, short[] suits, boolean update)
    {
        // Maps a holding to its pairWeights cell: suited holdings put the higher rank in the row,
        // offsuit ones the lower, and equal ranks fall on the diagonal. Ranks 9 and 4 suited go to
        // [9][4], offsuit to [4][9].
        int row;
        int column;
        if(suits[0] == suits[1])
        {
            if(ranks[0] > ranks[1])
            {
                row = ranks[0];
                column = ranks[1];
            } else
            {
                row = ranks[1];
                column = ranks[0];
            }
        } else
        if(ranks[0] > ranks[1])
        {
            row = ranks[1];
            column = ranks[0];
        } else
        {
            row = ranks[0];
            column = ranks[1];
        }
        // A -1 rank left by reset makes row or column negative, so nothing is recorded.
        if(row < 0 || column < 0)
            return;
        pairCounts[row][column]++;
        // Each sighting lowers the weight, base over count: base 5 counted 10 times gives 512, and
        // one more sighting gives 5120*1024/11264, which is 465.
        pairWeights[row][column] = divideFixed(intToFixed(pairBaseValues[row][column]), intToFixed(pairCounts[row][column]));
    }

    public final void updateRating(short stage)
    {
        // Stage 1 reads the 13 by 13 pairScores in recordPair's orientation, suited [high][low]
        // and offsuit [low][high]; equal ranks leave high 0 and low 1, which name the same cell.
        if(stage == 1)
        {
            int high = 0;
            int low = 1;
            if(cardRanks[1] > cardRanks[0])
            {
                low = 0;
                high = 1;
            }
            try
            {
                if(cardSuits[0] == cardSuits[1])
                    rating = GameScreen.getCell(pairScores, cardRanks[high], cardRanks[low], 13);
                else
                    rating = GameScreen.getCell(pairScores, cardRanks[low], cardRanks[high], 13);
            }
            catch(Exception e)
            {
                // Any exception from the lookup leaves this fixed rating instead.
                rating = 0x16e;
            }
            return;
        }
        // Later stages repeat the evaluateHands pass, but each holding adds its pairWeights value
        // instead of 1024, so holdings recorded more often by recordPair count less.
        short current = GameScreen.evaluateHand(suitMasks, bestRanks, bestSuits, suitCounts);
        for(int bucket = 0; bucket < 4; bucket++)
            bucketTotals[bucket] = 0;

        for(int suit = 0; suit < 4; suit++)
            scratchMasks[suit] = suitMasks[suit];

        for(int card = 0; card < 2; card++)
            scratchMasks[cardSuits[card]] -= 1 << cardRanks[card];

        for(int suit1 = 0; suit1 < 4; suit1++)
        {
            for(int rank1 = 0; rank1 < 13; rank1++)
            {
                // Reached once all holdings are counted, as in evaluateHands. Stage 4 keeps equity
                // alone; earlier stages add scoreAdjust's share of what equity lacks: equity 512
                // and scoreAdjust 307 give 512 + (512*307 >> 10), which is 665.
                if(suit1 == 3 && rank1 == 12)
                {
                    equity = divideFixed(bucketTotals[0] + bucketTotals[1] / 2, bucketTotals[0] + bucketTotals[1] + bucketTotals[2]);
                    // Both flags are cleared first because scoreHand only ever sets them, and its
                    // flush loop stops once hasFlushDraw is true.
                    hasFlushDraw = false;
                    hasStraightDraw = false;
                    if(stage != 4)
                    {
                        scoreHand(stage);
                        rating = equity + multiplyFixed(intToFixed(1) - equity, scoreAdjust);
                    } else
                    {
                        rating = equity;
                    }
                }
                if((suitMasks[suit1] & 1 << rank1) != 0)
                    continue;
                for(int suit2 = suit1; suit2 < 4; suit2++)
                {
                    for(int rank2 = 0; rank2 < 13; rank2++)
                    {
                        if(suit2 == suit1 && rank2 == 0)
                        {
                            rank2 = rank1 + 1;
                            if(rank2 == 13)
                                continue;
                        }
                        if((suitMasks[suit2] & 1 << rank2) != 0)
                            continue;
                        for(int suit = 0; suit < 4; suit++)
                            tempMasks[suit] = scratchMasks[suit];

                        tempMasks[suit1] |= 1 << rank1;
                        tempMasks[suit2] |= 1 << rank2;
                        short outcome = outcomeTable[suit1 * 13 + rank1][suit2 * 13 + rank2];
                        short row = (short)rank1;
                        short column = (short)rank2;
                        // Same order as recordPair: suited pairs high first, offsuit pairs low first.
                        if(suit1 == suit2)
                        {
                            if(row < column)
                            {
                                short swap = row;
                                row = column;
                                column = swap;
                            }
                        } else
                        if(row > column)
                        {
                            short swap = row;
                            row = column;
                            column = swap;
                        }
                        // Weights below 50, under 0.05 of a unit, drop the holding entirely. With
                        // 10 initial counts even base 1 gives 102 and passes, so only further
                        // sightings or a zero base cut a holding out.
                        if(pairWeights[row][column] < 50)
                            continue;
                        int bucket;
                        if(outcome > current)
                        {
                            bucket = 2;
                        } else
                        if(outcome < current)
                        {
                            bucket = 0;
                        } else
                        {
                            bucket = tieBucket(suit1 * 13 + rank1, suit2 * 13 + rank2, current);
                        }
                        bucketTotals[bucket] += pairWeights[row][column];
                    }

                }

            }

        }

    }

    // Scores straight and flush draws involving the hole cards.
    public final void scoreHand(int stage)
    {
        short ranks = 0;
        int high = 0;
        int low = 0;

        // ranks merges the four suits, so a rank held in any suit sets its bit.
        for(int suit = 0; suit < 4; suit++)
            ranks |= suitMasks[suit];

        // Each window spans ranks start..start+4: the first four tests accept the top four or four
        // ranks with one inner gap, the last the bottom four in a row. Scanning from start 8 down,
        // later matches overwrite high and low, and only the bottom-four test stops the scan.
        // Ranks 5, 6, 7 and 8 first match at start 5 under that test, giving high 8 and low 5.
        for(int start = 8; start >= 0; start--)
            if((ranks >> start & 0x1e) == 30)
            {
                high = start + 4;
                low = start + 1;
                hasStraightDraw = true;
            } else
            if((ranks >> start & 0x1d) == 29)
            {
                high = start + 4;
                low = start;
                hasStraightDraw = true;
            } else
            if((ranks >> start & 0x1b) == 27)
            {
                high = start + 4;
                low = start;
                hasStraightDraw = true;
            } else
            if((ranks >> start & 0x17) == 23)
            {
                high = start + 4;
                low = start;
                hasStraightDraw = true;
            } else
            if((ranks >> start & 0xf) == 15)
            {
                high = start + 3;
                low = start;
                hasStraightDraw = true;
                break;
            }

        // Rank 12 with three of ranks 0..3 counts as a low draw and overrides any window result,
        // setting low 12 and high 3, or 2 when the three are 0, 1 and 2. Since low then exceeds
        // high, no hole card counts as inside below, so these cases always take the -102 step.
        if((ranks & 0x100e) == 4110)
        {
            high = 3;
            low = 12;
            hasStraightDraw = true;
        } else
        if((ranks & 0x100d) == 4109)
        {
            high = 3;
            low = 12;
            hasStraightDraw = true;
        } else
        if((ranks & 0x100b) == 4107)
        {
            high = 3;
            low = 12;
            hasStraightDraw = true;
        } else
        if((ranks & 0x1007) == 4103)
        {
            high = 2;
            low = 12;
            hasStraightDraw = true;
        }
        short flushSuit = 0;
        // flushSuit is set when a suit's count reaches its fourth rank scanning upward, a
        // five-card suit included. hasFlushDraw then needs a rank 6..12 in that suit, as bit 13 is
        // never set, and once it is true the rank loop stops for this and every later suit. Empty
        // suits fail the test below because a non-empty 13-bit mask is positive.
        for(int suit = 0; suit < 4; suit++)
        {
            short count = 0;
            if(suitMasks[suit] <= 0)
                continue;
            for(int rank = 0; rank < 13 && !hasFlushDraw; rank++)
            {
                if(((1 << rank) & suitMasks[suit]) != 0)
                    count++;
                if(count != 4)
                    continue;
                flushSuit = (short)suit;
                for(int top = 13; top > 5; top--)
                {
                    if((suitMasks[suit] >> top & 1) != 1)
                        continue;
                    hasFlushDraw = true;
                    break;
                }

            }

        }

        // Worked straight case: hole ranks 7 and 8 with high 8 and low 5 get 274 + 20 for holding
        // the high rank + 51 for both inside + 41 since 7 lies strictly inside, 386 in all, and
        // 591 at stage 2.
        scoreAdjust = 0;
        if(hasStraightDraw)
        {
            scoreAdjust = 0x112;
            if(cardRanks[0] != high && cardRanks[1] != high)
                scoreAdjust -= 12;
            else
                scoreAdjust += 20;
            boolean firstInside = false;
            if(cardRanks[0] >= low && cardRanks[0] <= high)
                firstInside = true;
            boolean secondInside = cardRanks[1] >= low && cardRanks[1] <= high;
            if(!firstInside && !secondInside)
                scoreAdjust -= 102;
            else
            if(firstInside && secondInside)
                scoreAdjust += 51;
            else
                scoreAdjust -= 12;
            // The strict test excludes the end ranks: holding only the 8 of a 5..8 draw takes the
            // -14 step.
            if(firstInside || secondInside)
            {
                if(cardRanks[0] < high && cardRanks[0] > low || cardRanks[1] < high && cardRanks[1] > low)
                    scoreAdjust += 41;
                else
                    scoreAdjust -= 14;
            }
        }
        // One suited hole card gives 307 plus 25, since subtracting -25 adds it; two give 307 +
        // 49, which is 356; neither suited adds only the 25.
        if(hasFlushDraw)
        {
            boolean firstSuited = false;
            if(cardSuits[0] == flushSuit)
                firstSuited = true;
            boolean secondSuited = false;
            if(cardSuits[1] == flushSuit)
                secondSuited = true;
            if(firstSuited || secondSuited)
                scoreAdjust += 307;
            if(firstSuited && secondSuited)
                scoreAdjust += 49;
            else
                scoreAdjust -= -25;
        }
        // With no draw at all the adjustment is a flat 102, replacing anything above, and the
        // stage 2 bonus is skipped.
        if(!hasFlushDraw && !hasStraightDraw)
        {
            scoreAdjust = 102;
            return;
        }
        if(stage == 2)
            scoreAdjust += 205;
    }

    public final void computeActionFlags(int stake, int potSize, int toCall, int stage, boolean canCheck, boolean countRepeat)
    {
        // Bits: 4 when actionsSinceFlop is 10, 2 and 8 for chips below or above the stake scaled by
        // stackRatios, 0x40 at the top rating threshold on a random draw, 0x20 for a call judged
        // too large, 0x10 for a random drop. level must already be 0..4.
        actionFlags = 0;
        if(actionsSinceFlop == 10)
            actionFlags |= 4;
        // At level 0, stackRatios 3072 is 3.0: flag 2 when chips < stake/3, flag 8 when chips >
        // 3*stake. chips and stake must stay below 2097152 for intToFixed.
        if(intToFixed(chips) < divideFixed(intToFixed(stake), stackRatios[level]))
            actionFlags |= 2;
        else
        if(intToFixed(chips) > multiplyFixed(intToFixed(stake), stackRatios[level]))
            actionFlags |= 8;
        // When the random draw misses, nothing more is tested, so only bits 4, 2 or 8 can remain.
        if(rating >= highThresholds[level][0] && stage != 4)
        {
            // slowPlayChances is a percentage; forced always takes this branch.
            if(Math.abs(GameScreen.random.nextInt()) % 100 < slowPlayChances[level] || forced)
            {
                actionFlags |= 0x40;
                return;
            }
        } else
        {
            // hardLimits divide the stack: 3072 at level 0 flags a call above a third of chips,
            // 2304 at level 4 one above chips/2.25.
            if(intToFixed(toCall) > divideFixed(intToFixed(chips), hardLimits[level]))
            {
                actionFlags |= 0x20;
                return;
            }
            if(toCall > potSize / 2 && stage > 1 && !canCheck)
            {
                actionFlags |= 0x20;
                return;
            }
            // 819 is about 0.8 in fixed point, so only ratings below that consider a bluff.
            if(rating < 819)
            {
                int chance = bluffChances[level];
                if((actionFlags & 2) != 0)
                    chance -= 4;
                else
                if((actionFlags & 8) != 0)
                    chance += 4;
                if((actionFlags & 0x20) != 0)
                    chance -= 4;
                if(hasBluffed)
                    chance -= 4;
                // repeatCount grows on each qualifying call and only reset clears it; each step
                // doubles the limit below.
                if(canCheck && countRepeat && stage != 1)
                    repeatCount++;
                int limit;
                // chance 8 at repeatCount 2 gives 32; at 3 it would be 64 and is capped to 60. A
                // chance of zero or less never fires.
                if((limit = chance * (1 << repeatCount)) > 60)
                    limit = 60;
                // stake 0 blocks the bluff flag whatever the roll.
                if(Math.abs(GameScreen.random.nextInt()) % 100 < limit && stake > 0)
                {
                    actionFlags |= 0x10;
                    hasBluffed = true;
                }
            }
        }
    }

    public final short chooseAction(int potSize, int stake, int toCall, boolean canCheck, boolean betBlocked, short code, short stage, boolean countRepeat, int raises, boolean useEquity)
    {
        // The test reads as randomLevel with level -1, or level 6; a draw gives 0..4, or 1..3 when
        // reducedLevels is set.
        if(randomLevel && level == -1 || level == 6)
            if(!reducedLevels)
                level = Math.abs(GameScreen.random.nextInt()) % 5;
            else
                level = Math.abs(GameScreen.random.nextInt()) % 3 + 1;
        computeActionFlags(stake, potSize, toCall, stage, canCheck, countRepeat);
        boolean raised = raises > 0;
        int allIn = 0;
        // allIn is 1 when the call would take the whole stack.
        allIn = toCall >= chips ? 1 : 0;
        // After stage 1, a rating below 819 with handClass at most 1 and no draw facing an all-in
        // call returns 3 or 1 at once, before the slow-play flag or any roll is read.
        if(stage != 1 && rating < 819 && allIn != 0 && handClass <= 1 && !hasStraightDraw && !hasFlushDraw)
        {
            if(canCheck)
                return 3;
            else
                return 1;
        }
        // The slow-play flag skips the threshold tables and rolls entirely.
        if((actionFlags & 0x40) != 0)
            return choosePassive(canCheck);
        int[] weights;
        int value;
        int top;
        int second;
        int third;
        int bottom;
        if(stage == 1)
        {
            value = rating;
            top = lowThresholds[level][0];
            second = lowThresholds[level][1];
            third = lowThresholds[level][2];
            bottom = lowThresholds[level][3];
        } else
        {
            value = rating;
            top = highThresholds[level][0];
            second = highThresholds[level][1];
            third = highThresholds[level][2];
            bottom = highThresholds[level][3];
        }
        // 1014 exceeds every top threshold in both tables, so a bluff lands in tier one or two.
        if((actionFlags & 0x10) != 0)
            value = 1014;
        // This runs after the bluff override. A rating above the second threshold becomes 1013,
        // also above every top; otherwise the penalty is taken off, so a level 0 bluff after stage
        // 1 with flag 2 ends at 1014 - 276, which is 738 and selects tierFourWeights.
        if((actionFlags & 2) != 0 || (actionFlags & 0x20) != 0)
            if(rating > second)
                value = 1013;
            else
            if(stage == 1)
                value -= preflopPenalties[level];
            else
                value -= postflopPenalties[level];
        // Tiers run from the strongest value to the weakest; tier one is used only at stage 4.
        if(value >= top && stage == 4)
            weights = tierOneWeights;
        else
        if(value >= top)
            weights = tierTwoWeights;
        else
        if(value >= second)
            weights = tierThreeWeights;
        else
        if(value >= third)
            weights = tierFourWeights;
        else
        if(value >= bottom)
            weights = tierFiveWeights;
        else
            weights = tierSixWeights;
        // Each table has five rows of seven, one row per level: columns 0..4 are rising cut points
        // for one roll and column 6 is its range, column 5 is not read. At level 0 tierTwoWeights
        // sends rolls 0..2 to the first branch, 3..9 to the raise branch, 10..19 to a quarter pot,
        // 20..64 to a half pot and 65..99 to a full pot; with column 4 equal to the range,
        // chooseSafe at the end is never reached.
        int foldLimit = GameScreen.getCell(weights, level, 0, 7);
        int raiseLimit = GameScreen.getCell(weights, level, 1, 7);
        int callLimit = GameScreen.getCell(weights, level, 2, 7);
        int checkLimit = GameScreen.getCell(weights, level, 3, 7);
        int betLimit = GameScreen.getCell(weights, level, 4, 7);
        int total = GameScreen.getCell(weights, level, 6, 7);
        int roll;
        // tierOneWeights has foldLimit 0 and never takes this branch; tierFiveWeights sends rolls
        // 0..14 here and 15..99 to chooseSafe.
        if((roll = Math.abs(GameScreen.random.nextInt()) % total) < foldLimit)
        {
            if(stage == 4 && value < bottom)
                return chooseSafe(canCheck, toCall, stage, potSize, raises, useEquity);
            else
                return choosePassive(canCheck);
        }
        if(roll < raiseLimit)
        {
            if(raises > 1)
            {
                // Here choosePotBet is taken at or above chance; tierThreeWeights spread 15 gives
                // chance 7 at two raises, so 93 of 100 rolls.
                int chance = (betLimit - checkLimit) >> raises - 1;
                if(Math.abs(GameScreen.random.nextInt()) % 100 >= chance)
                    return choosePotBet(canCheck, betBlocked, toCall, stage, potSize, raises);
            }
            return chooseAllInBet(canCheck, betBlocked, toCall, stage, potSize);
        }
        if(roll < callLimit)
            return chooseQuarterPotBet(canCheck, betBlocked, toCall, stage, potSize);
        if(roll < checkLimit)
            return chooseHalfPotBet(canCheck, betBlocked, raised, toCall, stage, potSize);
        if(roll < betLimit)
        {
            if(raises > 1)
            {
                // Reversed here: choosePotBet only below chance, 7 of 100 at two raises,
                // otherwise a call.
                int chance = (betLimit - checkLimit) >> raises - 1;
                if(Math.abs(GameScreen.random.nextInt()) % 100 < chance)
                    return choosePotBet(canCheck, betBlocked, toCall, stage, potSize, raises);
                else
                    return chooseQuarterPotBet(canCheck, betBlocked, toCall, stage, potSize);
            } else
            {
                return choosePotBet(canCheck, betBlocked, toCall, stage, potSize, raises);
            }
        } else
        {
            return chooseSafe(canCheck, toCall, stage, potSize, raises, useEquity);
        }
    }

    public final short choosePassive(boolean canCheck)
    {
        // Returns 3 when checking is allowed; otherwise 1 only when the bluff bit is the sole
        // flag, else 4. The bet sizers below fall back on the same 1 or 4 rule.
        if(canCheck)
            return 3;
        if(actionFlags == 16)
            return 1;
        return 4;
    }

    public final short chooseAllInBet(boolean canCheck, boolean betBlocked, int toCall, int stage, int potSize)
    {
        // A blocked bet never touches betAmount. When checking is allowed, a bet sets betAmount
        // first and returns 5 at stage 1 or 2 later, as in the other sizers.
        if(betBlocked)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        }
        if(canCheck)
        {
            betAmount = chips;
            if(stage == 1)
                return 5;
            return 2;
        }
        // Facing a bet, the whole stack is offered only when it exceeds toCall; a stack at or
        // below the call falls to 1 or 4.
        if(chips > toCall && !betBlocked)
        {
            betAmount = chips;
            return 5;
        }
        if(actionFlags == 16)
            return 1;
        return 4;
    }

    public final short chooseQuarterPotBet(boolean canCheck, boolean betBlocked, int toCall, int stage, int potSize)
    {
        if(betBlocked)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        }
        // Only a check situation sizes a bet: a quarter of the pot, raised to toCall and cut to
        // chips, so pot 300 with 1000 chips gives 75. Facing a bet, it returns 1 or 4 and leaves
        // betAmount alone.
        if(canCheck)
        {
            betAmount = potSize / 4;
            if(betAmount < toCall)
                betAmount = toCall;
            if(betAmount > chips)
                betAmount = chips;
            if(stage == 1)
                return 5;
            return 2;
        }
        if(actionFlags == 16)
            return 1;
        return 4;
    }

    public final short chooseHalfPotBet(boolean canCheck, boolean betBlocked, boolean raised, int toCall, int stage, int potSize)
    {
        if(raised || betBlocked)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        }
        // Pot 200 and toCall 50 give 150; the cap at chips comes before the canCheck test.
        betAmount = toCall + potSize / 2;
        if(betAmount > chips)
            betAmount = chips;
        if(canCheck)
        {
            if(betAmount < toCall)
                betAmount = toCall;
            if(betAmount > chips)
                betAmount = chips;
            if(stage == 1)
                return 5;
            return 2;
        }
        // Facing a bet with a non-negative pot, toCall never exceeds toCall plus half the pot, so
        // 5 comes back only when the chip cap has pushed betAmount below toCall; otherwise 1 or 4.
        if(toCall <= betAmount)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        } else
        {
            return 5;
        }
    }

    public final short choosePotBet(boolean canCheck, boolean betBlocked, int toCall, int stage, int potSize, int raises)
    {
        if(betBlocked)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        }
        // Pot 200 and toCall 50 with 1000 chips give 250 and code 5; with 40 chips betAmount
        // becomes 40, not above toCall, and the result is 1 or 4.
        betAmount = toCall + potSize;
        if(betAmount > chips)
            betAmount = chips;
        if(canCheck)
        {
            if(stage == 1)
                return 5;
            return 2;
        }
        if(betAmount <= toCall)
        {
            if(actionFlags == 16)
                return 1;
            return 4;
        } else
        {
            return 5;
        }
    }

    public final short chooseSafe(boolean canCheck, int toCall, int stage, int potSize, int raises, boolean useEquity)
    {
        // Only when neither the check nor the bluff-only 1 applies does chooseByRating weigh the
        // price of the call.
        if(canCheck)
            return 3;
        if(actionFlags == 16)
            return 1;
        return chooseByRating(toCall, stage, potSize, raises, useEquity);
    }

    public final short chooseByRating(int toCall, int stage, int potSize, int raises, boolean useEquity)
    {
        // Unraised at stage 1 with useEquity, rating is read as a fraction: 512 gives percent 50
        // and code 4 on 60 of 100 rolls.
        if(stage == 1 && raises == 0 && useEquity)
        {
            int percent = fixedToInt(rating * 100);
            if(Math.abs(GameScreen.random.nextInt()) % 100 < percent + 10)
                return 4;
            return 1;
        }
        // potDivisors columns 0..3 hold 1.0, 2.0, 4.0 and 6.0 in every row, so the largest
        // acceptable call is the whole pot above 819, half above 512, a quarter above 307 and a
        // sixth otherwise; the tests are strict, so 819 itself uses half. Rating 600 with pot 400
        // and toCall 150 is within the 200 limit and returns 4.
        if(rating > 819)
        {
            if(intToFixed(toCall) <= divideFixed(intToFixed(potSize), GameScreen.getCell(potDivisors, level, 0, 4)))
                return 4;
            return 1;
        }
        if(rating > 512)
        {
            if(intToFixed(toCall) <= divideFixed(intToFixed(potSize), GameScreen.getCell(potDivisors, level, 1, 4)))
                return 4;
            return 1;
        }
        if(rating > 307)
        {
            if(intToFixed(toCall) <= divideFixed(intToFixed(potSize), GameScreen.getCell(potDivisors, level, 2, 4)))
                return 4;
            return 1;
        }
        if(intToFixed(toCall) <= divideFixed(intToFixed(potSize), GameScreen.getCell(potDivisors, level, 3, 4)))
            return 4;
        return 1;
    }

    public final void disableReducedLevels()
    {
        reducedLevels = false;
    }

    /**
     * Only allocates arrays; every number and flag keeps its Java default apart from level -1, and
     * pairWeights stays all zero, so every holding fails the weight cut in updateRating.
     */
    public Player()
    {
        pairWeights = new int[13][13];
        pairCounts = new int[13][13];
        pairBaseValues = new int[13][13];
        level = -1;
        foldsByStreet = new int[6];
        unlockedCharacters = new boolean[7];
        usedCharacters = new boolean[7];
        usedHeadsUpCharacters = new boolean[7];
        unlockedTables = new boolean[3];
        usedTables = new boolean[3];
        name = null;
        description = null;
        cardRanks = new int[2];
        cardSuits = new short[2];
        bestRanks = new int[5];
        suitMasks = new short[4];
        suitCounts = new byte[4];
        bestSuits = new short[5];
    }

    public Player(String playerName, int startLevel, boolean isComputer)
    {
        pairWeights = new int[13][13];
        pairCounts = new int[13][13];
        pairBaseValues = new int[13][13];
        level = -1;
        foldsByStreet = new int[6];
        unlockedCharacters = new boolean[7];
        usedCharacters = new boolean[7];
        usedHeadsUpCharacters = new boolean[7];
        unlockedTables = new boolean[3];
        usedTables = new boolean[3];
        name = null;
        description = null;
        cardRanks = new int[2];
        cardSuits = new short[2];
        bestRanks = new int[5];
        suitMasks = new short[4];
        suitCounts = new byte[4];
        bestSuits = new short[5];
        name = playerName;
        chips = 0;
        hasFolded = false;
        isBusted = false;
        hasLeftTable = false;
        handClass = 0;
        betAmount = 0;
        streetBet = 0;
        handBet = 0;
        equity = 0;
        for(int suit = 0; suit < 4; suit++)
            suitMasks[suit] = 0;

        actionCode = 0;
        typedDigits = 0;
        // Only computer seats get a pair model and a level; a human seat leaves pairBaseValues and
        // pairWeights at zero and level at -1.
        if(!isComputer)
        {
            isBot = false;
            autoPlay = false;
            winPercent = 0;
            lastWinPercent = 0;
        } else
        {
            actionFlags = 0;
            isBot = true;
            for(int row = 0; row < 13; row++)
            {
                for(int column = 0; column < 13; column++)
                {
                    pairBaseValues[row][column] = initialPairBases[row][column];
                    pairCounts[row][column] = 10;
                    // Every cell starts at base/10: base 10 gives 1024, one unit, and base 1 gives
                    // 102.
                    pairWeights[row][column] = divideFixed(intToFixed(pairBaseValues[row][column]), intToFixed(pairCounts[row][column]));
                }

            }

            hasBluffed = false;
            scoreAdjust = 0;
            rating = 0;
            repeatCount = 0;
            // Level 6 picks a random level for each hand.
            if(startLevel == 6)
            {
                randomLevel = true;
                level = -1;
            } else
            {
                randomLevel = false;
                level = startLevel;
            }
            reducedLevels = false;
        }
        // A new profile starts with 500 in the bank, every counter at zero and the intro pending.
        bankBalance = 500;
        handsDealt = 0;
        tableHandCount = 0;
        handsWon = 0;
        callCount = 0;
        showdownCount = 0;
        tablesWon = 0;
        foldCount = 0;
        lastTableWinnings = 0;
        tablesLost = 0;
        checkCount = 0;
        betCount = 0;
        raiseCount = 0;
        reRaiseCount = 0;
        showdownsWon = 0;
        careerIntroPending = true;
        for(int slot = 0; slot < 6; slot++)
            foldsByStreet[slot] = 0;

        // Characters 0, 1, 3 and 5 and table 0 start unlocked and marked used; the others start
        // locked and unused.
        unlockedCharacters[0] = true;
        usedCharacters[0] = true;
        usedHeadsUpCharacters[0] = true;
        unlockedCharacters[1] = true;
        usedCharacters[1] = true;
        usedHeadsUpCharacters[1] = true;
        unlockedCharacters[2] = false;
        usedCharacters[2] = false;
        usedHeadsUpCharacters[2] = false;
        unlockedCharacters[3] = true;
        usedCharacters[3] = true;
        usedHeadsUpCharacters[3] = true;
        unlockedCharacters[4] = false;
        usedCharacters[4] = false;
        usedHeadsUpCharacters[4] = false;
        unlockedCharacters[5] = true;
        usedCharacters[5] = true;
        usedHeadsUpCharacters[5] = true;
        unlockedCharacters[6] = false;
        usedCharacters[6] = false;
        usedHeadsUpCharacters[6] = false;
        unlockedTables[0] = true;
        usedTables[0] = true;
        unlockedTables[1] = false;
        usedTables[1] = false;
        unlockedTables[2] = false;
        usedTables[2] = false;
    }

    // Fixed-point helpers with 10 fractional bits.
    public static final int divideFixed(int value, int divisor)
    {
        // A zero divisor yields 0 instead of throwing, which is the equity when no holding was
        // counted.
        if (divisor == 0) return 0;
        // Below 2097151 the value shifted by 10 still fits an int; larger values take the long
        // path. divideFixed(1536, 1024) is 1536, that is 1.5 over 1.0.
        if (value < 2097151) return (value << 10) / divisor;
        return (int)(((long)value << 10) / divisor);
    }

    public static final int multiplyFixed(int value, int factor)
    {
        // The mask tests bits 15..30 of both operands: when both are non-negative and below 32768
        // the product fits an int, otherwise the long product is used. 1536 times 2048 gives 3072,
        // 1.5 times 2.0.
        if (((value | factor) & 0x7fff8000) != 0) return (int)(((long)value * factor) >> 10);
        return (value * factor) >> 10;
    }

    public static final int fixedToInt(int value)
    {
        // The arithmetic shift rounds toward negative infinity: 1535 gives 1 and -1 gives -1.
        return value >> 10;
    }

    public static final int intToFixed(int value)
    {
        // Values of 2097152 or more, or below -2097152, overflow the shift.
        return value << 10;
    }

    public static final void writeInt(int value, int offset, byte[] data)
    {
        // Big-endian: 0x01020304 is written as bytes 1, 2, 3, 4 starting at offset, so offset+3
        // must lie inside data.
        data[offset] = (byte)(value >>> 24 & 0xff);
        data[offset + 1] = (byte)(value >>> 16 & 0xff);
        data[offset + 2] = (byte)(value >>> 8 & 0xff);
        data[offset + 3] = (byte)(value & 0xff);
    }

    public static final int readInt(int offset, byte[] data)
    {
        // Inverse of writeInt; masking each byte stops its sign from spreading into the higher
        // bits.
        return data[offset + 3] & 0xff | (data[offset + 2] & 0xff) << 8 | (data[offset + 1] & 0xff) << 16 | (data[offset] & 0xff) << 24;
    }

    public final void saveState(byte[] data)
    {
        // careerLevel..showdownsWon sit at 4..67, careerIntroPending at 68, foldsByStreet 0..4 at
        // 69..88, so data needs 89 bytes; loadState reads the same offsets.
        writeInt(careerLevel, 4, data);
        writeInt(lastTableWinnings, 8, data);
        writeInt(handsDealt, 12, data);
        writeInt(tableHandCount, 16, data);
        writeInt(foldCount, 20, data);
        writeInt(tablesWon, 24, data);
        writeInt(showdownCount, 28, data);
        writeInt(handsWon, 32, data);
        writeInt(tablesLost, 36, data);
        writeInt(checkCount, 40, data);
        writeInt(callCount, 44, data);
        writeInt(bankBalance, 48, data);
        writeInt(betCount, 52, data);
        writeInt(raiseCount, 56, data);
        writeInt(reRaiseCount, 60, data);
        writeInt(showdownsWon, 64, data);
        // Bytes 0 to 3, foldsByStreet[5] and the unlock arrays are not written by this method.
        data[68] = careerIntroPending ? (byte)1 : 0;
        for(int i = 0; i < 5; i++)
            writeInt(foldsByStreet[i], 69 + i * 4, data);

    }

    public final void saveSlot(byte[] data, int slot)
    {
        // Slot s takes bytes 1+10s to 10+10s: characterIndex, chips, isBusted, hasLeftTable.
        writeInt(characterIndex, 1 + slot * 10, data);
        writeInt(chips, 5 + slot * 10, data);
        data[9 + slot * 10] = isBusted ? (byte)1 : 0;
        data[10 + slot * 10] = hasLeftTable ? (byte)1 : 0;
    }

    public final void loadState(byte[] data)
    {
        careerLevel = readInt(4, data);
        lastTableWinnings = readInt(8, data);
        handsDealt = readInt(12, data);
        tableHandCount = readInt(16, data);
        foldCount = readInt(20, data);
        tablesWon = readInt(24, data);
        showdownCount = readInt(28, data);
        handsWon = readInt(32, data);
        tablesLost = readInt(36, data);
        checkCount = readInt(40, data);
        callCount = readInt(44, data);
        bankBalance = readInt(48, data);
        betCount = readInt(52, data);
        raiseCount = readInt(56, data);
        reRaiseCount = readInt(60, data);
        showdownsWon = readInt(64, data);
        // Only a stored 1 restores true; any other byte reads as false.
        careerIntroPending = data[68] == 1;
        // foldsByStreet[5] keeps whatever value it already had.
        for(int i = 0; i < 5; i++)
            foldsByStreet[i] = readInt(69 + i * 4, data);

    }

    public final void loadSlot(byte[] data, int slot)
    {
        // Reads back saveSlot's layout; characterIndex must be a valid index into the character
        // tables used below.
        characterIndex = readInt(1 + slot * 10, data);
        chips = readInt(5 + slot * 10, data);
        isBusted = data[9 + slot * 10] == 1;
        hasLeftTable = data[10 + slot * 10] == 1;
        // The current slot takes text 0 as its name; description and bustRemarkId keep earlier
        // values.
        if(slot == GameScreen.humanSeat)
        {
            name = GameScreen.getString(0);
            return;
        }
        name = GameScreen.getString(CHARACTER_NAME_STRINGS[characterIndex]);
        description = GameScreen.getString(CHARACTER_DESCRIPTION_STRINGS[characterIndex]);
        // BUST_REMARK_COUNTS[characterIndex] must be positive or the modulus throws.
        int choice = Math.abs(GameScreen.random.nextInt()) % BUST_REMARK_COUNTS[characterIndex];
        // Picks the drawn remark from row characterIndex of BUST_REMARKS, a table five wide.
        bustRemarkId = GameScreen.getCell(BUST_REMARKS, characterIndex, choice, 5);
    }

    /**
     * One row of four fixed-point divisors per level, read by chooseByRating.
     */
    public static final int[] potDivisors = {
        1024, 2048, 4096, 6144, 1024, 2048, 4096, 6144, 1024, 2048, 4096, 6144, 1024, 2048, 4096, 6144,
        1024, 2048, 4096, 6144
    };
    /**
     * Stage 1 ratings in fixed point for all 13 by 13 cells, read in recordPair's orientation.
     */
    public static final int[] pairScores = {
        515, 319, 332, 347, 348, 354, 376, 398, 424, 450, 481, 514, 559, 359, 549, 352, 366,
        367, 374, 384, 402, 434, 460, 490, 524, 569, 371, 389, 583, 388, 389, 395, 405, 416, 444, 472, 501, 533,
        577, 384, 402, 420, 617, 410, 417, 427, 439, 452, 482, 513, 545, 590, 384, 403, 423, 442, 648, 437, 446,
        459, 474, 490, 523, 556, 591, 390, 409, 428, 448, 467, 677, 465, 478, 493, 510, 531, 567, 605, 412, 417,
        437, 458, 476, 493, 707, 495, 512, 529, 550, 576, 615, 433, 442, 448, 470, 488, 506, 523, 738, 529, 546,
        568, 593, 623, 457, 465, 475, 483, 503, 522, 538, 556, 769, 567, 587, 613, 644, 482, 490, 501, 512, 520,
        536, 555, 571, 588, 793, 595, 620, 651, 510, 519, 529, 541, 550, 558, 575, 592, 609, 617, 818, 633, 660,
        541, 550, 560, 571, 581, 591, 599, 614, 633, 641, 649, 843, 669, 583, 593, 603, 613, 614, 625, 635, 645,
        662, 669, 676, 686, 873
    };
    /**
     * Per-level amounts taken off value after stage 1 when flag 2 or 0x20 is set; preflopPenalties
     * serves stage 1.
     */
    public static final int[] postflopPenalties = {
        276, 256, 225, 205, 184
    };
    public static final int[] preflopPenalties = {
        123, 102, 82, 61, 41
    };
    /**
     * One row per level; the first five tables repeat the same row, and only tierSixWeights
     * varies, moving its first cut to 12 and 14 at levels 3 and 4.
     */
    public static final int[] tierOneWeights = {
        0, 28, 20, 55, 95, 100, 100, 0, 28, 20, 55, 95, 100, 100, 0, 28, 20, 55, 95, 100,
        100, 0, 28, 20, 55, 95, 100, 100, 0, 28, 20, 55, 95, 100, 100
    };
    public static final int[] tierTwoWeights = {
        3, 10, 20, 65, 100, 100, 100, 3, 10, 20, 65, 100, 100, 100, 3, 10, 20, 65, 100,
        100, 100, 3, 10, 20, 65, 100, 100, 100, 3, 10, 20, 65, 100, 100, 100
    };
    public static final int[] tierThreeWeights = {
        15, 17, 52, 82, 97, 100, 100, 15, 17, 52, 82, 97, 100, 100, 15, 17, 52, 82, 97, 100,
        100, 15, 17, 52, 82, 97, 100, 100, 15, 17, 52, 82, 97, 100, 100
    };
    public static final int[] tierFourWeights = {
        45, 45, 60, 64, 65, 100, 100, 45, 45, 60, 64, 65, 100, 100, 45, 45, 60, 64, 65, 100,
        100, 45, 45, 60, 64, 65, 100, 100, 45, 45, 60, 64, 65, 100, 100
    };
    public static final int[] tierFiveWeights = {
        15, 15, 15, 15, 15, 100, 100, 15, 15, 15, 15, 15, 100, 100, 15, 15, 15, 15, 15, 100,
        100, 15, 15, 15, 15, 15, 100, 100, 15, 15, 15, 15, 15, 100, 100
    };
    public static final int[] tierSixWeights = {
        10, 10, 10, 10, 10, 100, 100, 10, 10, 10, 10, 10, 100, 100, 10, 10, 10, 10, 10, 100,
        100, 12, 12, 12, 12, 12, 100, 100, 14, 14, 14, 14, 14, 100, 100
    };
    /**
     * Fixed-point stack-to-stake ratios per level: 3.0, 2.0, 2.5, 2.5 and 3.0.
     */
    public static final int[] stackRatios = {
        3072, 2048, 2560, 2560, 3072
    };
    /**
     * Per-level top, second, third and bottom cut points used after stage 1, each falling as the
     * level rises; 988 is about 0.96. lowThresholds holds the stage 1 counterparts.
     */
    public static final int[][] highThresholds = {
        {988, 845, 625, 430}, {973, 819, 614, 410}, {957, 804, 604, 389},
        {942, 788, 594, 369}, {927, 773, 584, 348}
    };
    public static final int[][] lowThresholds = {
        {840, 737, 604, 481}, {819, 717, 584, 461}, {799, 696, 563, 440},
        {778, 676, 543, 420}, {758, 655, 522, 399}
    };
    public static final int[] slowPlayChances = {
        45, 40, 35, 30, 25
    };
    /**
     * Fixed-point stack divisors per level: 3.0, 3.0, 2.75, 2.5 and 2.25.
     */
    public static final int[] hardLimits = {
        3072, 3072, 2816, 2560, 2304
    };
    /**
     * Base bluff percentages per level, before the adjustments and doubling in computeActionFlags.
     */
    public static final int[] bluffChances = {
        4, 4, 6, 8, 10
    };
    /**
     * Starting bases for computer seats' pairWeights, divided by 10 at construction; the diagonal
     * rises from 5 to 10.
     */
    public static final int[][] initialPairBases = {
        {5, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6}, {1, 6, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 7},
        {1, 1, 7, 1, 1, 1, 1, 1, 2, 3, 4, 6, 7}, {1, 1, 2, 8, 1, 1, 2, 2, 3, 4, 5, 6, 7},
        {1, 1, 2, 2, 9, 2, 2, 3, 3, 4, 5, 6, 8}, {1, 1, 2, 3, 3, 10, 3, 3, 4, 4, 5, 7, 8},
        {1, 2, 2, 3, 3, 4, 10, 4, 5, 5, 6, 7, 8}, {2, 2, 2, 3, 4, 4, 5, 10, 5, 6, 7, 8, 9},
        {3, 3, 3, 4, 4, 5, 6, 6, 10, 7, 7, 8, 9}, {4, 4, 4, 5, 5, 6, 6, 7, 7, 10, 8, 9, 9},
        {5, 5, 5, 6, 6, 6, 7, 8, 8, 9, 10, 9, 9}, {6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 9},
        {7, 8, 8, 8, 8, 9, 9, 9, 9, 9, 10, 10, 10}
    };
    /**
     * Fixed-point weight of each two-card holding, base over count, in recordPair's orientation.
     */
    public int[][] pairWeights;
    /**
     * Sightings per cell, starting at 10 for computer seats.
     */
    public int[][] pairCounts;
    public int[][] pairBaseValues;
    public int actionFlags;
    public int actionsSinceFlop;
    public int repeatCount;
    /**
     * Index 0..4 into every per-level table; -1 waits for a draw in chooseAction, and 6 asks for
     * one.
     */
    public int level;
    public boolean reducedLevels;
    public boolean hasBluffed;
    public boolean hasStraightDraw;
    public boolean hasFlushDraw;
    public boolean forced;
    public boolean randomLevel;
    /**
     * Fixed-point draw bonus from scoreHand, applied to the part of equity still missing.
     */
    public int scoreAdjust;
    /**
     * Fixed-point strength from updateRating, where 1024 is one unit and 819 about 0.8.
     */
    public int rating;
    /**
     * Weighted by pairWeights in updateRating, unweighted in evaluateHands.
     */
    public int equity;
    public int winPercent;
    public int lastWinPercent;
    // The profile (record 1), as GameScreen counts it: lastTableWinnings is the chips taken off the
    // last table won, tableHandCount the hands at this table (they raise the blinds), foldsByStreet
    // the folds by street in 1..4 and the hands not folded in 0.
    public int lastTableWinnings;
    public int careerLevel;
    public int handsDealt;
    public int tableHandCount;
    public int[] foldsByStreet;
    public int foldCount;
    public int tablesWon;
    public int showdownCount;
    public int handsWon;
    public int tablesLost;
    public int checkCount;
    public int callCount;
    public int bankBalance;
    public int betCount;
    public int raiseCount;
    public int reRaiseCount;
    public int showdownsWon;
    public boolean careerIntroPending;
    public boolean[] unlockedCharacters;
    public boolean[] usedCharacters;
    public boolean[] usedHeadsUpCharacters;
    public boolean[] unlockedTables;
    public boolean[] usedTables;
    public int characterIndex;
    public int typedAmount;
    public String name;
    public String description;
    public int bustRemarkId;
    public int[] cardRanks;
    public short[] cardSuits;
    /**
     * Planned size set by the choose methods, capBet or goAllIn, and read by collectBet.
     */
    public int betAmount;
    public byte actionCode;
    public int typedDigits;
    /**
     * Chips put in on the current street; handBet holds the running total for the hand.
     */
    public int streetBet;
    public int handBet;
    public boolean hasFolded;
    public boolean isBusted;
    public boolean hasLeftTable;
    public boolean isBot;
    public boolean autoPlay;
    public byte handClass;
    public int[] bestRanks;
    public int chips;
    /**
     * Per-suit rank bitmasks of every card added this hand, hole cards included; bit r stands for
     * rank r.
     */
    public short[] suitMasks;
    public byte[] suitCounts;
    public short[] bestSuits;
    /**
     * The last amount asked of takeChips, kept even when fewer chips were taken and reused by
     * collectBet.
     */
    public int blindAmount;
    /**
     * Set by goAllIn and cleared only by reset.
     */
    private boolean allInPending;
    /**
     * Static and shared by every seat, so one build per board serves them all; only cells [i][j]
     * with i below j are filled, with i and j equal to suit*13+rank. tieRanks01 holds tie values 0
     * and 1 as low and high nibble, and tieRanks23 values 2 and 3.
     */
    public static byte[][] outcomeTable = new byte[52][52];
    public static byte[][] tieRanks01 = new byte[52][52];
    public static byte[][] tieRanks23 = new byte[52][52];
    public static byte[][] tieRank4 = new byte[52][52];
    /**
     * These work arrays are static and shared by all seats, so the table and rating passes must
     * not run at the same time on different threads.
     */
    private static short[] scratchMasks = new short[4];
    private static short[] tempMasks = new short[4];
    /**
     * Holds evaluateHand output in buildOutcomeTables, and the opposing holding's unpacked values
     * in tieBucket.
     */
    public static int[] resultBuffer = new int[5];
    public static short[] scratchSuits = new short[5];
    private static int[] bucketTotals = new int[4];
    /**
     * Set by setScreenSlot: the number of seats passed between two seats, 4 for the same seat.
     */
    public int screenSlot;
}
