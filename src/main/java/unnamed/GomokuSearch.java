package unnamed;

import java.util.Vector;

/*
 * Board state, move generation and the alpha-beta move search.
 * Subclasses supply the difficulty.
 */

abstract class GomokuSearch {
    // direction offsets
    private static final int[] diagDownOffsets =
    { 
        13, 15 };
    private static final int[] diagUpOffsets =
    { -13, -15 };
    private static final int[] diagOffsets =
    { -13, -15, 13, 15 };
    private static final int[] upDownOffsets =
    { -1, 14, 1 };
    private static final int[] upDownOffsetsAlt =
    { -1, -14, 1 };
    private static final int[] orthogonalOffsets =
    { -14, -1, 14, 1 };
    private static final int[] downRowOffsets =
    { 13, 14, 15 };
    private static final int[] upRowOffsets =
    { -13, -14, -15 };
    private static final int[] rightSideOffsets =
    { -1, 13, 14, 15, 1 };
    private static final int[] leftSideOffsets =
    { -1, -13, -14, -15, 1 };
    private static final int[] allNeighborOffsets =
    { -14, -15, -1, 13, 14, 15, 1, -13 };

    // base board structure
    protected final Board board = new Board(2);

    // player to move
    private boolean blackTurn = true;

    // whether the move list holds captures
    private boolean threatsFound;

    // board cells (14 x 14 including the border)
    private final int[] cells = new int[196];

    // promotion bounds
    private int boundHigh;
    private int boundLow;

    // search directions
    private int[] scanOffsets;
    private int[] sweepOffsets;
    private int[] threatOffsets;

    // miscellaneous rule constants
    private int     ruleMode;
    private boolean promotion;
    private int     captureRule;
    private boolean shortKings;
    private int     promotionRule;
    private boolean shortKingCaptures;

    private boolean landsRightBehind;

    private boolean giveaway;
    private int     manMoves;
    private int     manCaptures;
    private int     materialSum;
    private int     markValue;

    // move list data
    private final int[] moveList;   // stores all possible moves
    private int     moveListEnd;    // end of move list
    private int[] pieceCells;       // occupied cells; a negative entry marks a removed piece
    private final int[] indexOfCell = new int[cells.length];

    // cells temporarily blocked while generating chained moves
    private final int[] undoStack = new int[64];
    private int         undoTop;
    private int[]       threatTable;

    // whether capture directions are recorded into stepDirections
    private boolean recording;

    // capture directions of the generated moves
    private final int[] stepDirections;

    // pruning state data
    private int     lastPos;
    private int     lastCount;
    private boolean lastFlag;
    private int     bestDepth;
    private int     savedEnd;

    // misc. (used many places)
    private int     ownerBit;
    private int     addUnit;
    private int     subMask;
    private boolean menCaptureKings;
    private volatile boolean stopped;

    // search state
    private int limitDepth;
    private int depthCap;
    private int curDepth;
    private int ponderIdx;

    // evaluation functions
    private final int[] forwardScores  = new int[cells.length];
    private final int[] backwardScores = new int[cells.length];
    private final int[] patternScores  = new int[2048];
    private int         kingValue;

    /**
     * Creates the board and move search. No difficulty parameter.
     */
    protected GomokuSearch(boolean largeMemory) {
        if (largeMemory) {
            moveList = new int[100000];
            stepDirections = new int[10000];
        } else {
            moveList = new int[9000];
            stepDirections = new int[2500];
        }
        Board.fillScores(patternScores);
        loadConfig();
        rebuildIndex();
    }

    /**
     * Returns the current search difficulty and strength.
     */
    public abstract int getDifficulty();

    /**
     * Returns whether it's black's turn.
     */
    public final boolean isBlackTurn() {
        return blackTurn;
    }

    /**
     * Returns whether the current move list holds captures.
     */
    public final boolean isThreatsFound() {
        return threatsFound;
    }

    /**
     * Returns the number of moves.
     */
    public final int countMoves() {
        int moves = 0;
        int pos;
        // Records are 4 ints for plain moves; capture records are 6 ints plus 2 per captured
        // piece, the count sitting at offset 5. For example, 3 captures give 3*2+6 = 12 ints.
        for (pos=0; pos < moveListEnd; moves++)
            pos += threatsFound ?
                (moveList[pos+5] << 1) + 6 : 4;
        // The walk must land exactly on moveListEnd; overshooting means a record size was read
        // from the wrong slot.
        MathUtil.require(pos == moveListEnd);
        return moves;
    }

    /**
     * Returns the result of the game, 0 while it is unfinished.
     */
    public final int getGameResult() {
        // check for special board
        switch (board.getRuleMode()) {
            case 1:
                moveListEnd = 0;
                return evaluateTerminal();
            case 3:
                int result;
                if ((result = classifyState()) == 0 &&
                    countMoves() == 0)
                    result = blackTurn ? 2 : 1;
                return result;
            default:
                if (countMoves() > 0)
                    return 0;
                else if (board.isGiveaway())
                    return blackTurn ? 1 : 2;
                else
                    return blackTurn ? 2 : 1;
        }
    }

    /**
     * Retrieves information on the specified cell.
     * 
     * @param column
     *            the column from 0
     * @param row
     *            the row from 0
     * @param piece
     *            modified to contain the cell's information.
     */
    public final void readCell(int column, int row, CellInfo piece) {
        if (!board.isPlayable(column, row))
            piece.clear();
        else {
            int cell = cells[toIndex(column, row)];
            if (cell == 0) {
                piece.clear();
                return;
            }
            // Bit 23 set means white; the low 23 bits are the value, the top nibble the kind and
            // the next nibble the group, matching the layout built by writeCell.
            piece.forward = (cell & 0x800000) == 0;
            piece.mask = cell & 0x7fffff;
            piece.countA = (cell & 0xF0000000) >>> 28;
            piece.countB = (cell & 0x0F000000) >>> 24;
        }
    }

    /**
     * Sets whose turn it is to move.
     */
    public final void setBlackTurn(boolean blackTurn) {
        this.blackTurn = blackTurn;
    }

    /**
     * Returns a snapshot of the board.
     */
    final int[] snapshot() {
        // Two ints per occupied cell (index, value); border walls (1) and empty cells (0) are
        // skipped.
        int[] snap = new int[countCells() << 1];
        int pos = 0, cell, piece;
        for (cell = cells.length; cell > 0;)
            if ((piece = cells[--cell]) != 0 && piece != 1) {
                snap[pos] = cell;
                snap[pos+1] = piece;
                pos += 2;
            }
        return snap;
    }

    /**
     * Restores the board to a snapshot.
     */
    public final void loadSnapshot(int[] snap) {
        // Clearing first rebuilds the border walls, since the snapshot holds only occupied cells.
        resetCells();
        for (int pos=0; pos < snap.length; pos += 2)
            cells[snap[pos]] = snap[pos+1];
    }

    /**
     * Plays the move with the specified index and switches sides.
     */
    public final void playMove(int index) {
        // The check uses ||, so it accepts any index that is not negative.
        MathUtil.require(index >= 0 || index < countMoves());
        // play the move
        makeMove(moveOffset(index), threatsFound);
        // switches sides
        blackTurn = !blackTurn;
    }

    /**
     * Generates the move list for the current position.
     */
    private void generateMoves() {
        // Capture directions are written into stepDirections only while this flag is on, so
        // matchLine can later replay the paths.
        recording = true;
        moveListEnd = 0;
        switch (ruleMode) {
            case 1: {
                threatsFound = false;
                if (evaluateTerminal() != 0)
                    moveListEnd = 0;
                break;
            }
            
            // moves of both sides are generated
            case 3: {
                resetScan(); // reset state
                setPlayerMasks(); // generate moves for current player
                genThreatMoves();
                // generate moves for opposite player
                blackTurn = !blackTurn;
                setPlayerMasks();
                genThreatMoves();
                blackTurn = !blackTurn;
                // see if threats were found
                threatsFound = moveListEnd != 0;
                // if threats weren't found, generate pattern moves
                if (!threatsFound &&
                    classifyState() == 0) {
                    // generate moves for current player
                    setPlayerMasks();
                    genPatternMoves();
                    // generates moves for opposite player
                    blackTurn = !blackTurn;
                    setPlayerMasks();
                    genPatternMoves();
                    blackTurn = !blackTurn;
                }
                break;
            }
            
            default: {
                resetScan(); // reset state
                setPlayerMasks(); // generate moves for current player
                genThreatMoves();
                // see if threats were found
                threatsFound = moveListEnd != 0;
                // generate pattern moves if threats weren't found
                if (!threatsFound)
                    genPatternMoves();
            }
        }
        // build the table if threats were found
        if (threatsFound) {
            int i, j;
            int moves = countMoves();
            threatTable = new int[moves];
            for (i=0; i < moves; i++) {
                threatTable[i] = -1;
                int moveOffset = moveOffset(i);
                // only moves with at least two captures are considered
                // (the capture count is stored in moveList[offset + 5])
                if (moveList[moveOffset + 5] >= 2) {
                    int startCell = moveList[moveOffset];
                    int endCell = moveList[moveOffset + 1];
                    // The scan runs down to -1 so that reaching the head of the list counts as the
                    // end of the group.
                    for (j=i-1; j >= -1; j--) {
                        if (j < 0) {
                            threatTable[i] = i;
                            break;
                        }
                        int previousMoveOffset = moveOffset(j);
                        
                        // a move starting elsewhere ends the group
                        if (moveList[previousMoveOffset] != startCell) {
                            threatTable[i] = i;
                            break;
                        }
                        // same start and end cell
                        if (moveList[previousMoveOffset + 1] == endCell) {
                            threatTable[j] = -1;
                            break;
                        }
                    }
                }
            }
        }
        recording = false;
    }

    /**
     * Matches or lists the cells passed by a move.
     *
     * If action is 1, 'moves' is an int array of cells and the
     * result tells whether the move follows exactly that path.
     * Otherwise 'moves' is a vector that receives arrays of
     * points, one per path; with action 2 only the first
     * crossing of each step is taken.
     *
     * @param moves  the sequence or the sequence list
     * @param index  index in the move list
     * @param action 1 to match, otherwise to list
     *
     * @return whether the move matches the given sequence
     */
    public final boolean matchLine(Object moves, int index, int action) {
        final int moveOffset = moveOffset(index);
        final int startCell = moveList[moveOffset];
        final int endCell = moveList[moveOffset + 1];
        final int length = moveList[moveOffset + 5];

        int startLength;

        if (action == 1) {
            int sequence[] = (int[])moves;
            // Plain moves and single captures carry no intermediate cells, so only the two
            // endpoints are compared.
            if (!threatsFound || length == 1)
                return sequence.length == 2 &&
                    sequence[0] == startCell &&
                    sequence[1] == endCell;
            if (threatTable[index] >= 0 && sequence.length == 2)
                return sequence[0] == startCell &&
                    sequence[1] == endCell;
            // A path of n captures has n+1 cells: the start, the landing cells between captures,
            // and the end.
            if (sequence.length != length + 1 ||
                sequence[0] != startCell ||
                sequence[sequence.length - 1] != endCell)
                return false;
            startLength = 0;
        } else {
            Vector sequences = (Vector)moves;
            if (!threatsFound || length == 1 ||
                threatTable[index] >= 0 && action == 2) {
                Point sequence[] = new Point[2];
                sequence[0] = toPoint(startCell);
                sequence[1] = toPoint(endCell);
                sequences.addElement(sequence);
                return false;
            }
            Point sequence[] = new Point[length + 1];
            sequence[0] = toPoint(startCell);
            sequence[length] = toPoint(endCell);
            startLength = sequences.size();
            sequences.addElement(sequence);
        }

        int offset = moveOffset + 6;
        for (int i=0; i < length - 1; i++) {
            // walk from one captured piece towards the next one
            int curCell = pieceCells[moveList[offset]];
            int nextCell = pieceCells[moveList[offset + 2]];
            int direction = stepDirections[offset];
            int nextDirection = stepDirections[offset + 2];
            int endLength = action == 1 ? 0 : ((Vector)moves).size();
            boolean cont = false;
            boolean first = true;
            // Each empty cell past the current capture is tested to see whether a ray backwards
            // from the next captured piece reaches it. Such a cell is a valid landing point
            // between the two captures.
            while (cells[curCell += direction] != 1) {
                int emptyCell = nextCell;
                while (cells[emptyCell -= nextDirection] != 1 && emptyCell != curCell);
                if (emptyCell != curCell)
                    continue;
                if (action == 1) {
                    int sequence[] = (int[])moves;
                    if (sequence[i + 1] != emptyCell)
                        continue;
                    cont = true;
                } else {
                    Vector sequences = (Vector)moves;
                    // When a later landing cell is found for the same step, every path built so
                    // far is copied with that cell substituted, so the list grows by branching.
                    if (!first) {
                        // add copy of the line to list
                        for (int k = startLength; k < endLength; k++) {
                            Point sequence[] = new Point[length + 1];
                            System.arraycopy(sequences.elementAt(k),
                                   0, sequence, 0,
                                   sequence.length);
                            sequence[i + 1] = toPoint(emptyCell);
                            sequences.addElement(sequence);
                        }
                        continue;
                    }
                    // add branch to current line
                    for (int k = startLength; k < sequences.size(); k++)
                        ((Point[])sequences.elementAt(k))[i + 1] = toPoint(emptyCell);
                    // With action 2 the first crossing is kept and the walk stops. Otherwise the
                    // walk goes on to collect the other crossings as branches.
                    if (action != 2) {
                        first = false;
                        continue;
                    }
                }
                break;
            }
            if (action == 1) {
                if (!cont)
                    return false;
                // The match only succeeds after every intermediate step has been checked.
                if (i == length - 2)
                    return true;
            }
            offset += 2;
        }
        return false;
    }

    /**
     * Rebuilds the list of occupied cells, its index and the move list.
     */
    public final void rebuildIndex() {
        // stores an indexing array to find a cell from move list
        pieceCells = new int[countCells()];
        int curCell;
        int pieceCheck;
        for (int i = 0, cell = cells.length; cell > 0;)
            if ((pieceCheck = cells[--cell]) != 0 && pieceCheck != 1)
                pieceCells[i++] = cell;
        // cross-randomize various stuff
        MathUtil.shuffle(pieceCells);
        MathUtil.shuffle(diagDownOffsets);
        MathUtil.shuffle(diagUpOffsets);
        MathUtil.shuffle(upDownOffsets);
        MathUtil.shuffle(upDownOffsetsAlt);
        MathUtil.shuffle(downRowOffsets);
        MathUtil.shuffle(upRowOffsets);
        MathUtil.shuffle(rightSideOffsets);
        MathUtil.shuffle(leftSideOffsets);
        // map each cell to its position in the list
        for (int i = pieceCells.length; i > 0;) {
            curCell = pieceCells[--i];
            indexOfCell[curCell] = i;
        }
        // regenerate the move list
        generateMoves();
    }

    /**
     * Loads board config from the board object.
     */
    final void loadConfig() {
        // Black reaches the far side once its index is at or past boundHigh; white does so at or
        // below boundLow.
        boundHigh = toIndex(0, board.getHeight() - 1);
        boundLow = toIndex(board.getWidth() - 1, 0);
        // pick directions
        switch (board.getKingMoves()) {
            case 1:
                scanOffsets = orthogonalOffsets;
                break;
            case 2:
                scanOffsets = allNeighborOffsets;
                break;
            default:
                scanOffsets = diagOffsets;
        }
        switch (board.getKingCaptures()) {
            case 1:
                sweepOffsets = orthogonalOffsets;
                break;
            default:
                sweepOffsets = diagOffsets;
        }
        // miscellaneous constants
        ruleMode = board.getRuleMode();
        promotion = board.hasPromotion();
        captureRule = board.getCaptureRule();
        shortKings = board.hasShortKings();
        promotionRule = board.getPromotionRule();
        shortKingCaptures = board.hasShortKingCaptures();
        landsRightBehind = board.landsRightBehind();
        giveaway = board.isGiveaway();
        menCaptureKings = board.menCaptureKings();
        manMoves = board.getManMoves();
        manCaptures = board.getManCaptures();
        markValue = board.keepsCapturedPieces() ? 1 : 0;
        kingValue = board.getKingValue();
        // This rule set scores by a fixed material table, so the scores are built once here and
        // the target sum is fixed. The search does not rebuild them.
        if (ruleMode == 1) {
            computeScores();
            materialSum = 0;
            for (int column = 0; column < board.getWidth(); column++)
                for (int row = 0; row < board.getHeight(); row++)
                    if (board.getStartSide(column, row) == 2)
                        materialSum +=
                            board.getTableValue(column, row);
        }
        // reset board
        resetCells();
    }

    /**
     * Sets the specified cell to the specified value.
     */
    final void writeCell(int column, int row, CellInfo piece) {
        int cellValue = 0;
        if (piece != null)
            if (!piece.isEmpty())
                cellValue = (piece.countA << 28) | (piece.countB << 24) |
                    (piece.mask & 0x7fffff) | (piece.forward ? 0 : 0x800000);
        cells[toIndex(column, row)] = cellValue;
    }

    /**
     * Clears the board.
     */
    final void resetCells() {
        for (int cell = this.cells.length; cell > 0;)
            this.cells[--cell] =
                this.board.isPlayable((cell % 14) - 1, (cell / 14) - 1) ?
                0 : 1;
    }

    /**
     * Converts the specified column and row to an index.
     */
    static int toIndex(int column, int row) {
        // Cells form a 14-wide grid with a one-cell border on every side, so (column 0, row 0)
        // maps to 15 and the border cells hold 1 as a wall that ends every scan.
        return ((row + 1) * 14) + column + 1;
    }

    // gets the move offset from a move index
    private int moveOffset(int moveIndex) {
        int offset = 0;
        for (int i=0; i < moveIndex; i++)
            offset += threatsFound ? (moveList[offset + 5] << 1) + 6 : 4;
        return offset;
    }

    // -- implementations for local search functions
 
    /**
     * Counts the number of cells with players present.
     */
    private int countCells() {
        int cells = 0;
        for (int cell = this.cells.length; cell > 0;) {
            cell--;
            if (this.cells[cell] != 0 && this.cells[cell] != 1)
                cells++;
        }
        return cells;
    }

    /**
     * Converts a cell index to a point.
     */
    private static Point toPoint(int cell) {
        return new Point((cell % 14) - 1, (cell / 14) - 1);
    }

    private void setPlayerMasks() {
        if (blackTurn) {
            ownerBit = 0;
            // addUnit and subMask select the opponent's count nibble. Black captures reduce the
            // group nibble (bits 24-27), white captures the kind nibble (bits 28-31).
            addUnit = 0x1000000;
            subMask = 0xF000000;
        } else {
            ownerBit = 0x800000;
            addUnit = 0x10000000;
            subMask = 0xF0000000;
        }
    }

    private void resetScan() {
        lastPos = 0;
        lastCount = 0;
        lastFlag = false;
        // bestDepth starts high so that any real capture compares as better under captureRule 4.
        bestDepth = 1000;
        // savedEnd marks where this generation began; checkPrune drops everything stored after it
        // when a better capture turns up.
        savedEnd = moveListEnd;
    }

    // pattern move generator
    private void genPatternMoves() {
        // pick directions
        int[] patternOffsets;
        switch (manMoves) {
            case 1:
                patternOffsets = blackTurn ? upDownOffsets : upDownOffsetsAlt;
                break;
            case 2:
                patternOffsets = blackTurn ? downRowOffsets : upRowOffsets;
                break;
            case 3:
                patternOffsets = blackTurn ? rightSideOffsets : leftSideOffsets;
                break;
            default:
                patternOffsets = blackTurn ? diagDownOffsets : diagUpOffsets;
        }
        int index;
        int startCell;
        int offset;
        int pieceCheck;
        for (int i = pieceCells.length; i > 0;) {
            // A negative entry is a piece removed by a capture still being searched.
            if ((startCell = pieceCells[--i]) < 0)
                continue;
            pieceCheck = cells[startCell];
            if ((pieceCheck & 0x800000) != ownerBit)
                continue;
            // Bit 0 marks a promoted (compound) piece. Unpromoted pieces step only in their side's
            // forward directions.
            if ((pieceCheck & 1) == 0) {
                // normal
                for (int j = patternOffsets.length; j > 0;)
                    if (cells[offset =
                              startCell + patternOffsets[--j]] == 0) {
                        moveList[moveListEnd] = startCell;
                        moveList[moveListEnd + 1] = offset;
                        moveList[moveListEnd + 2] = pieceCheck;
                        moveList[moveListEnd + 3] = i;
                        moveListEnd += 4;
                    }
            } else {
                // compound
                for (int j = scanOffsets.length; j > 0;) {
                    index = scanOffsets[--j];
                    if (shortKings) {
                        if (cells[offset =
                                  startCell + index] == 0) {
                            moveList[moveListEnd] = startCell;
                            moveList[moveListEnd + 1] = offset;
                            moveList[moveListEnd + 2] = pieceCheck;
                            moveList[moveListEnd + 3] = i;
                            moveListEnd += 4;
                        }
                    } else
                        for (offset = startCell;
                             cells[offset += index] == 0;) {
                            moveList[moveListEnd] = startCell;
                            moveList[moveListEnd + 1] = offset;
                            moveList[moveListEnd + 2] = pieceCheck;
                            moveList[moveListEnd + 3] = i;
                            moveListEnd += 4;
                        }
                }
            }
        }
    }

    // threat move generator
    private void genThreatMoves() {
        // pick directions
        switch (manCaptures) {
            case 0:
                threatOffsets = blackTurn ? diagDownOffsets : diagUpOffsets;
                break;
            case 2:
                threatOffsets = blackTurn ? upDownOffsets : upDownOffsetsAlt;
                break;
            case 3:
                threatOffsets = orthogonalOffsets;
                break;
            default:
                threatOffsets = diagOffsets;
        }
        int startCell, pieceCheck;
        int index;
        int offset;
        int innerCell;

        for (int i = pieceCells.length; i > 0;) {
            if ((startCell = pieceCells[--i]) < 0)
                continue;
            // make sure the right piece
            if ((cells[startCell] & 0x800000) != ownerBit)
                continue;
            if ((cells[startCell] & 0x1) == 0) {
                // generate partial threats for normal pieces
                pieceCheck = cells[startCell];
                for (int j = threatOffsets.length; j > 0;) {
                    index = threatOffsets[--j];
                    // ensure the right value and capturable
                    if ((offset = cells[innerCell = startCell + index]) != 0 &&
                        offset != 1 &&
                        (offset & 0x800000) != ownerBit &&
                        cells[innerCell + index] == 0 &&
                        (menCaptureKings ||
                         (cells[innerCell] & 1) == 0)) {
                        // generate a partial move
                        cells[startCell] = 0;
                        moveList[moveListEnd] = startCell;
                        moveList[moveListEnd + 2] = pieceCheck;
                        moveList[moveListEnd + 3] = i;
                        extendMove(innerCell, index, 6);
                        cells[startCell] = pieceCheck;
                    }
                }
            } else {
                // compound
                pieceCheck = cells[startCell];
                for (int j = sweepOffsets.length; j > 0;) {
                    index = sweepOffsets[--j];
                    innerCell = startCell;
                    if (shortKingCaptures) {
                        // only the neighbouring cell counts
                        if ((offset = cells[innerCell += index]) == 0)
                            continue;
                    } else
                        // slide over empty cells to the first piece
                        while ((offset = cells[innerCell += index]) == 0);
                    if ((offset != 1) &&
                        ((offset & 0x800000) != ownerBit) &&
                        (cells[innerCell + index] == 0)) {
                        // make partial move
                        cells[startCell] = 0;
                        moveList[moveListEnd] = startCell;
                        moveList[moveListEnd + 2] = pieceCheck;
                        moveList[moveListEnd + 3] = i;
                        applyMove(innerCell, index, 6);
                        cells[startCell] = pieceCheck;
                    }
                }
            }
        }
    }

    /**
     * Recursive function that extends a capture of a normal piece
     * over the piece at innerCell in the given direction.
     */
    private void extendMove(int innerCell, int index, int length) {
        int landingCell = innerCell + index;
        boolean forcing = false;
        // A capture landing on the promotion row ends or changes the chain, depending on
        // promotionRule: mode 1 stops there, mode 2 marks the move as forcing, and any other mode
        // continues it as a compound piece.
        if (blackTurn && landingCell >= boundHigh ||
            !blackTurn && landingCell <= boundLow)
            switch (promotionRule) {
                case 1: {
                    int startOffset = moveListEnd + length;
                    moveList[startOffset] = indexOfCell[innerCell];
                    moveList[startOffset + 1] = cells[innerCell];

                    if (captureRule != 0 && checkPrune(length))
                        return;
                    
                    if (recording) recordStep(index, length);
                    moveList[moveListEnd + 1] = landingCell;
                    moveList[moveListEnd + 4] = promotion ? 1 : 0;
                    // length starts at 6 and grows by 2 per capture, so (length-4)/2 is the
                    // capture count. For example, length 8 means 2 captures.
                    moveList[moveListEnd + 5] = (length - 4) >> 1;

                    startOffset = moveListEnd + length + 2;
                    // Finished moves are copied forward past the record so that the working prefix
                    // stays in place for sibling branches. The copy becomes the base of the next
                    // record.
                    System.arraycopy(moveList, moveListEnd, moveList,
                        startOffset, length);

                    if (recording) copyDirections();

                    moveListEnd = startOffset;
                    return;
                }

                case 2:
                    forcing = true;
                    break;

                default:
                    applyMove(innerCell, index, length);
                    return;
            }

        if (recording) recordStep(index, length);
        // take one unit off the captured cell
        int pieceCheck = cells[innerCell];
        int newValue;
        // One unit comes off the captured stack. An empty colour nibble turns the cell into
        // markValue when nothing is left, or into a wall (1) so that the chain cannot jump it
        // twice.
        if (((newValue = pieceCheck - addUnit) & subMask) == 0) {
            if ((newValue & 0xFF000000) == 0)
                cells[innerCell] = markValue;
            else
                cells[innerCell] = 1;
        } else
            cells[innerCell] = newValue;
        int offset = moveListEnd + length;
        moveList[offset] = indexOfCell[innerCell];
        moveList[offset + 1] = pieceCheck;

        // see if the piece can still capture from the landing cell
        boolean noMoves = true;
        for (int i = threatOffsets.length; i > 0;) {
            int direction = threatOffsets[--i];
            // Going straight back over the same piece is excluded.
            if (direction == -index)
                continue;
            int nextCell = landingCell + direction;
            int nextValue = cells[nextCell];
            if (nextValue != 0 && nextValue != 1 &&
                (nextValue & 0x800000) != ownerBit &&
                cells[nextCell + direction] == 0 &&
                (menCaptureKings || (nextValue & 1) == 0)) {
                extendMove(nextCell, direction, length + 2);
                noMoves = false;
            }
        }
        // restore position
        cells[innerCell] = pieceCheck;

        if (noMoves) {
            if (captureRule != 0 && checkPrune(length))
                return;

            moveList[moveListEnd + 1] = landingCell;
            moveList[moveListEnd + 4] = forcing ? 1 : 0;
            moveList[moveListEnd + 5] = (length - 4) >> 1;

            offset = moveListEnd + length + 2;
            System.arraycopy(moveList, moveListEnd, moveList,
                offset, length);

            if (recording) copyDirections();

            moveListEnd = offset;
        }
    }

    /**
     * Recursive function that extends a capture of a compound
     * piece over the piece at innerCell in the given direction.
     */
    private void applyMove(int innerCell, int index, int length) {
        if (recording) recordStep(index, length);
        int landingCell = innerCell;
        // take one unit off the captured cell
        int pieceCheck = cells[innerCell];
        int newValue;
        if (((newValue = pieceCheck - addUnit) & subMask) == 0) {
            if ((newValue & 0xFF000000) == 0)
                cells[innerCell] = markValue;
            else
                cells[innerCell] = 1;
        } else
            cells[innerCell] = newValue;
        // store the captured cell's index and value (for undo)
        int offset = moveListEnd + length;
        moveList[offset] = indexOfCell[innerCell];
        moveList[offset + 1] = pieceCheck;

        boolean forcing = false;

        if (!shortKingCaptures) {
            int value;
            // try every empty landing cell behind the captured piece
            while ((value = cells[landingCell += index]) == 0) {
                for (int i = sweepOffsets.length; i > 0;) {
                    int direction = sweepOffsets[--i];
                    // Reversing is never allowed. Keeping the same direction is only a branch when
                    // landsRightBehind is set, since otherwise the outer loop already covers it.
                    if (direction != -index && (direction != index || landsRightBehind)) {
                        int nextCell = landingCell;
                        while ((value = cells[nextCell += direction]) == 0);
                        if (value != 1 &&
                            (value & 0x800000) != ownerBit &&
                            cells[nextCell + direction] == 0) {
                            applyMove(nextCell, direction, length + 2);
                            forcing = true;
                        }
                    }
                }
                // With landsRightBehind the piece must land directly behind the captured piece,
                // two steps from it.
                if (landsRightBehind) {
                    landingCell = innerCell + (index << 1);
                    break;
                }
            }
            if (value != 1 &&
                (value & 0x800000) != ownerBit &&
                cells[landingCell + index] == 0 &&
                !landsRightBehind) {
                applyMove(landingCell, index, length + 2);
                forcing = true;
            }
        } else {
            landingCell += index;
            for (int i = sweepOffsets.length; i > 0;) {
                int direction = sweepOffsets[--i];
                if (direction != -index) {
                    int nextCell = landingCell + direction;
                    int value = cells[nextCell];
                    if (value != 0 && value != 1 &&
                        (value & 0x800000) != ownerBit &&
                        cells[nextCell + direction] == 0) {
                        applyMove(nextCell, direction, length + 2);
                        forcing = true;
                    }
                }
            }
        }
        // undo move
        cells[innerCell] = pieceCheck;

        // only a capture with no possible continuation is recorded
        if (!forcing) {
            if (captureRule != 0 && checkPrune(length))
                return;

            moveList[moveListEnd + 4] = 1;
            moveList[moveListEnd + 5] = (length - 4) >> 1;

            if (shortKingCaptures) {
                moveList[moveListEnd + 1] = landingCell;

                offset = moveListEnd + length + 2;
                System.arraycopy(moveList, moveListEnd, moveList,
                    offset, length);

                if (recording) copyDirections();

                moveListEnd = offset;
            } else
                // one move per landing cell
                while (innerCell != (landingCell -= index)) {
                    moveList[moveListEnd + 1] = landingCell;

                    offset = moveListEnd + length + 2;
                    System.arraycopy(moveList, moveListEnd, moveList,
                        offset, length + 2);

                    if (recording) copyDirections();

                    moveListEnd = offset;
                }
        }
    }

    // checks whether the capture just built is worse than the best one so far;
    // a better one replaces the moves stored since resetScan()
    private boolean checkPrune(int position) {
        int w = 0, length;
        int maxLength = 1000;
        int newCellNumber;

        boolean weightFalse;

        boolean forcingMove = false;

        if (captureRule != 3) {
            // Captures are ranked first by length, so a shorter one is rejected at once and a
            // longer one wins outright.
            if (position < lastPos) return true;
            weightFalse = position > lastPos;
        } else
            weightFalse = false;

        // compare the moving piece's bit 1
        if (captureRule == 3 || captureRule == 4) {
            forcingMove = (moveList[moveListEnd + 2] & 1) != 0;

            if (!weightFalse) {
                if (!forcingMove && lastFlag)
                    return true;
                weightFalse = forcingMove && !lastFlag;
            }
        }

        // count the captured pieces with bit 1 set
        if (captureRule == 2 || captureRule == 4) {
            // Captured values sit at odd slots after the header. The walk runs backwards, so
            // maxLength ends up as the earliest step holding a flagged piece.
            for (length = (position - 4) >> 1,
                    newCellNumber = moveListEnd + position + 1
                    ; length > 0; length--,
                        newCellNumber -= 2)
                if ((moveList[newCellNumber] & 1) != 0) {
                    w += 1;
                    maxLength = length;
                }

            if (!weightFalse) {
                if (w < lastCount)
                    return true;
                weightFalse = w > lastCount;
            }
        }

        if (captureRule == 4 && !weightFalse) {
            if (maxLength > bestDepth)
                return true;
            weightFalse = maxLength < bestDepth;
        }

        if (weightFalse) {
            lastPos = position;
            lastFlag = forcingMove;
            lastCount = w;
            bestDepth = maxLength;

            // The winning record is moved down to savedEnd, which drops every weaker capture
            // stored since resetScan.
            if (moveListEnd != savedEnd) {
                int copyLength = position + 2;
                System.arraycopy(moveList, moveListEnd, moveList, savedEnd, copyLength);
                if (recording)
                    System.arraycopy(stepDirections, moveListEnd, stepDirections, 0, copyLength);
                moveListEnd = savedEnd;
            }
        }

        return false;
    }

    /**
     * Generates the moves of the side to move for this rule set
     * and compares both sides' scores with the material sum.
     */
    private int evaluateTerminal() {
        // max is the exact cell value of a piece belonging to the side to move under this rule
        // set.
        int check, max = blackTurn ? 0x10000000 : 0x1800000;
        int evalBlack = 0, evalWhite = 0, cell;
        for (int i = pieceCells.length; i > 0;) {
            if ((cell = pieceCells[--i]) < 0)
                continue;
            if ((check = cells[cell]) == 0x10000000)
                evalBlack += forwardScores[cell];
            else
                evalWhite += backwardScores[cell];
            if (check == max) {
                undoTop = 0;
                for (int j=orthogonalOffsets.length; j > 0;) {
                    int index = orthogonalOffsets[--j];
                    int offset = cell + index;
                    int offsetCheck = cells[offset];
                    // step onto an empty neighbour
                    if (offsetCheck == 0) {
                        moveList[moveListEnd] = cell;
                        moveList[moveListEnd+1] = offset;
                        moveList[moveListEnd+2] = check;
                        moveList[moveListEnd+3] = i;
                        moveListEnd += 4;
                    }
                    // hop over a piece onto an empty cell
                    else if (offsetCheck != 1 &&
                             cells[offset += index] == 0) {
                        moveList[moveListEnd] = cell;
                        moveList[moveListEnd+1] = offset;
                        moveList[moveListEnd+2] = check;
                        moveList[moveListEnd+3] = i;
                        moveListEnd += 4;
                        // Landing cells are walled off for the duration so that the hop chain
                        // cannot revisit them. undoStack clears them afterwards, and its 64 slots
                        // bound the chain length.
                        cells[offset] = 1;
                        undoStack[undoTop++] = offset;
                        markChain(offset, index);
                    }
                }
                while (undoTop > 0)
                    cells[undoStack[--undoTop]] = 0;
            }
        }
        // A side has won once its summed table scores reach materialSum. Both reaching it gives 3.
        if (evalBlack == materialSum)
            if (evalWhite == -materialSum)
                return 3;
            else
                return 1;
        else if (evalWhite == -materialSum)
            return 2;
        else
            return 0;
    }

    private void markChain(int start, int prevIndex) {
        int test, offset;
        for (int j = orthogonalOffsets.length; j > 0;)
            if (orthogonalOffsets[--j] != -prevIndex) {
                offset = start + orthogonalOffsets[j];
                if ((test = cells[offset]) != 0 &&
                    test != 1 && cells[offset += orthogonalOffsets[j]] == 0) {
                    // Each hop in a chain copies the previous 4-int record and only the
                    // destination changes.
                    System.arraycopy(moveList, moveListEnd - 4, moveList,
                        moveListEnd, 4);
                    moveList[moveListEnd + 1] = offset;
                    moveListEnd += 4;
                    cells[offset] = 1;
                    undoStack[undoTop++] = offset;
                    markChain(offset, orthogonalOffsets[j]);
                }
            }
    }

    // 0: both sides have pieces, 1: only black, 2: only white, 3: none
    private int classifyState() {
        boolean black = false, white = false;
        for (int i = pieceCells.length; i > 0; i--)
            if (pieceCells[i-1] > 0)
                if ((cells[pieceCells[i-1]] & 0x800000) == 0)
                    black = true;
                else
                    white = true;

        if (black)
            if (white)
                return 0;
            else
                return 1;
        else
            if (white)
                return 2;
            else
                return 3;
    }

    // records a capture direction at the given position of the current move
    private void recordStep(int direction, int position) {
        stepDirections[moveListEnd + position] = direction;
    }

    // copies the last move's length of capture directions
    private void copyDirections() {
        // The directions are copied to sit beside the move record that was just copied forward,
        // keeping both buffers aligned by offset.
        final int length = (moveList[moveListEnd + 5] << 1) + 6;
        System.arraycopy(stepDirections, moveListEnd,
            stepDirections, moveListEnd + length, length);
    }

    /**
     * Clears the stop flag and resets the search depths.
     */
    final synchronized void startSearch() {
        stopped = false;
        // Iterative deepening always restarts at depth 3.
        limitDepth = depthCap = 3;
    }

    /**
     * Asks a running search to stop.
     */
    final synchronized void stopSearch() {
        stopped = true;
    }

    final int findBestMove(final int level) {
        final int movesLeft;
        switch (movesLeft = countMoves()) {
            case 0: return -1;
            case 1: return 0;
            default: {
                // there's more than one move here... find the best move
                final Offset searchLimits =
                    board.getSearchLimits(level);
                // The first 100 ints hold the best line of the last finished iteration; the search
                // builds upwards from there.
                final int lineOffset = 100;
                final int floor = 100000;
                // start with a random move
                int bestLine = moveOffset(MathUtil.randomIndex(movesLeft)) +
                    lineOffset;

                try {
                    if (ruleMode != 1)
                        computeScores();
                    curDepth = 1;
                    for (;;) {
                        // reset the probe point
                        if (depthCap <= 4)
                            ponderIdx = -1;
                        // Each iteration stores its principal line in the 100 ints below where its
                        // root moves end.
                        moveListEnd = lineOffset;
                        int score = negamax(-floor, floor, false);
                        // stores the result
                        synchronized(this) {
                            if (!stopped) {
                                if (moveListEnd > lineOffset) {
                                    System.arraycopy(moveList, moveListEnd -
                                        lineOffset, moveList, 0, lineOffset);
                                    ponderIdx = 0;
                                    // Root moves start at lineOffset, so a stored root move offset
                                    // is always positive.
                                    MathUtil.require((bestLine = moveList[0]) > 0);
                                }
                                // see whether we can do another, deeper scan or not
                                if (limitDepth < searchLimits.maxLimit &&
                                    MathUtil.abs(score) <= MathUtil.abs(-floor) - 100) {
                                    // The depth grows 3, 4, 6, 8 and so on, capped at maxCap, with
                                    // limitDepth scaled in proportion.
                                    depthCap += depthCap == 3 ? 1 : 2;
                                    // keeps this within range
                                    if (depthCap > searchLimits.maxCap)
                                        depthCap = searchLimits.maxCap;
                                    limitDepth = depthCap * searchLimits.maxLimit /
                                        searchLimits.maxCap;
                                    continue;
                                }
                            }
                        }
                        // the search clobbers the move list, so regenerate it
                        generateMoves();
                        // then, return the index of the chosen move
                        int target = bestLine - lineOffset;
                        int indexOffset = 0;
                        int i = 0;
                        while (i < moveListEnd) {
                            if (target == i)
                                return indexOffset;
                            i += threatsFound ?
                                (moveList[i + 5] << 1) + 6 : 4;
                            indexOffset++;
                        }
                        MathUtil.require(i == moveListEnd);
                        return -1;
                    }
                } catch (Throwable t) {
                    MathUtil.logError(t);
                    // The move list is rebuilt after an error so that callers still see a list
                    // consistent with the board.
                    generateMoves();
                    return 0;
                }
            }
        }
    }

    // computes score table for regular scoring system
    private void computeScores() {
        int width = board.getWidth();
        int height = board.getHeight();
        // Below difficulty 4, table values smaller than 3 are shrunk towards zero. For example,
        // difficulty 1 gives noise 2, so ±1 and ±2 both become 0.
        int noise = getDifficulty() < 4 ? ((3 - getDifficulty()) / 2 + 1) : 0;
        for (int x=0; x < width; x++)
            for (int y=0; y < height; y++) {
                if (!board.isPlayable(x, y))
                    continue; // no scores offboard
                int score = board.getTableValue(x, y);
                if (ruleMode != 1) {
                    // weaken small values for lower difficulties
                    if (noise > 0 && MathUtil.abs(score) < 3)
                        if (MathUtil.abs(score) <= noise)
                            score = 0;
                        else
                            score -= MathUtil.signum(score) * noise;
                    // Every score gets an offset of 10 and a random 0 or 1 nudge against its sign,
                    // to vary play between equal moves.
                    score += 10 - MathUtil.signum(score) * MathUtil.randomIndex(2);
                }
                forwardScores[toIndex(x, y)] = score;
                // White's table is black's rotated by 180 degrees and negated, so the two score
                // from the same point of view.
                backwardScores[toIndex(width - x - 1, height - y - 1)] = -score;
            }
    }

    /**
     * Negamax-based alpha-beta search. Returns the score for the
     * side to move; the principal line is kept 100 entries behind
     * the moves of each level.
     */
    private int negamax(int alpha, int beta, boolean jumpedAlready) {
        // generate all probable moves
        int finalEnd;
        int i;
        boolean forcing;

        finalEnd = moveListEnd;

        if (ruleMode == 1) {
            switch (evaluateTerminal()) {
                case 1:
                    moveListEnd = finalEnd;
                    // Wins score 100000 minus depth so that quicker wins rank higher.
                    return blackTurn ? 100000 - curDepth :
                           -100000 + curDepth;
                case 2:
                    moveListEnd = finalEnd;
                    return blackTurn ? -100000 + curDepth :
                           100000 - curDepth;
                case 3:
                    moveListEnd = finalEnd;
                    return 0;
                default:
                    forcing = false;
            }
        } else {
            resetScan();

            setPlayerMasks();
            // first find captures...
            genThreatMoves();
            if (ruleMode == 3) {
                blackTurn = !blackTurn;
                setPlayerMasks();
                genThreatMoves();
                blackTurn = !blackTurn;
                setPlayerMasks();
            }
            // Captures are compulsory: when any exist, only they are searched, and the depth limit
            // is relaxed below so that capture chains are searched to the end.
            if (!(forcing = finalEnd != moveListEnd)) {
                if (curDepth >= limitDepth ||
                    curDepth > depthCap && !jumpedAlready)
                    return blackTurn ? evaluateScore() : -evaluateScore();

                // if no capture, generate pattern moves
                if (ruleMode == 3) {
                    switch (classifyState()) {
                        case 1:
                            return blackTurn
                                    ? 100000 - curDepth
                                    : -100000 + curDepth;
                        case 2:
                            return blackTurn
                                    ? -100000 + curDepth
                                    : 100000 - curDepth;
                        case 3:
                            return 0;
                        default:
                            genPatternMoves();
                            blackTurn = !blackTurn;
                            setPlayerMasks();
                            genPatternMoves();
                            blackTurn = !blackTurn;
                    }
                } else
                    genPatternMoves();
                // no move at all
                if (finalEnd == moveListEnd) {
                    // A side left with no moves loses, unless giveaway reverses that.
                    if (giveaway)
                        return 100000 - curDepth;
                    else
                        return -100000 + curDepth;
                }
            }
        }

        int bestScore = alpha - 1;

        // check if still going down PV here
        boolean isPV = ponderIdx >= 0;

        // The first (principal) move is searched with the full window; later moves use a null
        // window and are searched again only when they beat it.
        int tempScore = isPV ? beta : alpha;
        int tempCell;
        if (isPV) {
            // ponderIdx walks the previous iteration's line, one root-relative move per level,
            // until it reaches the -1 end marker.
            tempCell = moveList[ponderIdx++];
            if (moveList[ponderIdx] < 0)
                ponderIdx = -1;
        } else
            tempCell = finalEnd;
        // clear first predicted move
        moveList[moveListEnd] = -1;
        int stackOffset = moveListEnd;
        // The level's 100-int line slot is reserved before the children generate their moves above
        // it.
        moveListEnd += 100;
        // start of the next level's moves
        i = moveListEnd;
        curDepth++;

        // evaluate the moves
        while (!stopped) {
            if (curDepth <= limitDepth) {
                makeMove(tempCell, forcing);
                blackTurn = !blackTurn;
                for (;;) {
                    int score = -negamax(-tempScore, -bestScore - 1, forcing);
                    // If moveListEnd is unchanged, the child returned without generating moves,
                    // leaving no line to copy.
                    if (moveListEnd == i) {
                        if (score > bestScore) {
                            bestScore = score;
                            // store first predicted move here
                            if (curDepth == 2) {
                                moveList[stackOffset] = tempCell;
                                moveList[stackOffset + 1] = -1;
                            }
                            if (bestScore > beta) {
                                unmakeMove(tempCell, forcing);
                                blackTurn = !blackTurn;
                                curDepth--;
                                return bestScore;
                            }
                        }
                        break;
                    }
                    int childEnd = moveListEnd;
                    moveListEnd = i;

                    if (score <= bestScore)
                        break;
                    bestScore = score;

                    // record the principal line
                    if (curDepth < depthCap) {
                        int lineStart = childEnd - 100;
                        if (moveList[lineStart] < 0) {
                            moveList[stackOffset] = tempCell;
                            moveList[stackOffset + 1] = -1;
                        } else {
                            System.arraycopy(moveList, lineStart, moveList,
                                stackOffset + 1,
                                depthCap - curDepth);
                            moveList[stackOffset] = tempCell;
                        }
                    }
                    if (bestScore > beta) {
                        unmakeMove(tempCell, forcing);
                        blackTurn = !blackTurn;
                        curDepth--;
                        return bestScore;
                    }
                    if (bestScore <= tempScore)
                        break;
                    // search again with the full window
                    tempScore = beta;
                }
                unmakeMove(tempCell, forcing);
                blackTurn = !blackTurn;
            } else {
                makeMove(tempCell, forcing);
                int score = blackTurn ? evaluateScore() : -evaluateScore();
                unmakeMove(tempCell, forcing);
                if (score > bestScore) {
                    bestScore = score;
                    if (score > beta) {
                        curDepth--;
                        return bestScore;
                    }
                }
            }
            // after the PV move, start over at the first move
            if (isPV) {
                isPV = false;
                // The PV move is marked -1 so that the scan over the list does not search it a
                // second time.
                moveList[tempCell] = -1;
                tempCell = finalEnd;
            } else tempCell += forcing ? (moveList[tempCell + 5] << 1) + 6 : 4;
            // skip to next move to continue search
            for (;;) {
                // The scan ends where this level's line slot begins, right after its own moves.
                if (tempCell == stackOffset) {
                    curDepth--;
                    return bestScore;
                }
                if (moveList[tempCell] >= 0) {
                    tempScore = bestScore + 1;
                    break;
                }
                tempCell += forcing ? (moveList[tempCell + 5] << 1) + 6 : 4;
            }
        }
        return 0;
    }

    // plays the move stored at the given offset
    private void makeMove(int offset, boolean forcing) {
        final int startCell = moveList[offset];
        final int endCell = moveList[offset + 1];
        int oldValue = cells[startCell];

        cells[startCell] = 0;
        // the moving piece keeps its place in the list
        final int startIndex = moveList[offset + 3];
        // The moving piece keeps its list slot, so a capture record can point to pieces by list
        // index without needing updates.
        pieceCells[startIndex] = endCell;
        indexOfCell[endCell] = startIndex;
        if (forcing) {
            final int length = moveList[offset + 5];
            int captureOffset = offset + 6;
            switch (ruleMode) {
                case 2: {
                    // Each captured promoted piece sets one bit above the mover's current count,
                    // recording which captures involved promoted pieces.
                    int bit = 1 << ((oldValue & 0xF0000000) >>> 28) +
                        ((oldValue & 0x0F000000) >>> 24);
                    int captureValue;
                    int placeMask;
                    if (blackTurn) {
                        captureValue = 0x1000000;
                        placeMask = 0xF000000;
                        oldValue += length << 24;
                    } else {
                        captureValue = 0x10000000;
                        placeMask = 0xF0000000;
                        oldValue += length << 28;
                    }
                    for (int i = length; i > 0;) {
                        i--;
                        int listIndex = moveList[captureOffset];
                        captureOffset += 2;
                        int index = pieceCells[listIndex];
                        int indexCheck = cells[index];
                        if ((indexCheck & 1) != 0)
                            oldValue |= bit;
                        // The capture takes one colour unit off and shifts the value right by one.
                        int newValue = (indexCheck & 0xFF800000) - captureValue +
                            ((indexCheck & 0x7FFFFF) >>> 1);
                        if ((newValue & placeMask) == 0) {
                            if ((newValue & 0xFF000000) == 0) {
                                cells[index] = 0;
                                // The capture is stored as a negative list entry so that
                                // unmakeMove can restore the piece; generators skip such entries.
                                pieceCells[listIndex] = -index;
                            } else
                                cells[index] = newValue ^ 0x800000;
                        } else
                            cells[index] = newValue;
                        bit <<= 1;
                    }
                    break;
                }
                case 4: {
                    for (int i = length; i > 0;) {
                        i--;
                        cells[pieceCells[moveList[captureOffset]]] = oldValue;
                        captureOffset += 2;
                    }
                    break;
                }
                default: {
                    for (int i = length; i > 0;) {
                        i--;
                        int listIndex = moveList[captureOffset];
                        captureOffset += 2;
                        int index = pieceCells[listIndex];
                        cells[index] = 0; // remove piece
                        pieceCells[listIndex] = -index;
                    }
                    break;
                }
            }
            // Offset 4 holds the promotion flag decided during capture generation.
            cells[endCell] = oldValue | moveList[offset + 4];
            return;
        }
        // promote on reaching the far side if strict
        if (promotion) {
            if ((oldValue & 0x800000) == 0) { // black
                if (endCell >= boundHigh)
                    oldValue |= 0x1;
            } else if (endCell <= boundLow) // white
                oldValue |= 0x1;
        }

        cells[endCell] = oldValue;
    }

    // takes back the move stored at the given offset
    private void unmakeMove(int offset, boolean forcing) {
        // get the starting cell
        int startCell = moveList[offset];
        // clear the ending cell
        cells[moveList[offset + 1]] = 0;
        // restore the starting cell
        cells[startCell] = moveList[offset + 2];
        int startIndex = moveList[offset + 3];
        pieceCells[startIndex] = startCell;
        indexOfCell[startCell] = startIndex;
        // restore the captured pieces
        if (forcing) {
            int length = moveList[offset + 5];
            // Captures are undone in reverse order, starting from the last value slot, so a cell
            // hit twice gets back its original value.
            offset += 5 + (length << 1);
            for (int i = length; i > 0;) {
                i--;
                int listIndex = moveList[offset - 1];
                int cell;
                if ((cell = pieceCells[listIndex]) < 0) {
                    pieceCells[listIndex] = cell = -cell;
                    indexOfCell[cell] = listIndex;
                }
                cells[cell] = moveList[offset];
                // move on to previous capture
                offset -= 2;
            }
        }
    }

    // position scoring routine
    private int evaluateScore() {
        int tempScore;
        int checkLayout;
        int pieceCheck;

        tempScore = 0;
        switch (ruleMode) {
            case 1: {
                for (int i = pieceCells.length; i > 0;)
                    if ((checkLayout = pieceCells[--i]) > 0)
                        if ((pieceCheck = cells[checkLayout]) == 0x10000000)
                            tempScore += forwardScores[checkLayout];
                        else
                            tempScore += backwardScores[checkLayout];
                break;
            }
            case 2: {
                for (int i = pieceCells.length; i > 0;) {
                    if ((checkLayout = pieceCells[--i]) > 0) {
                        pieceCheck = cells[checkLayout];
                        // The score index combines the low two flag bits with the top 9 bits
                        // (colour and both nibbles), giving 11 bits, which matches the 2048-entry
                        // table.
                        tempScore += patternScores[(pieceCheck & 0x3) |
                         ((pieceCheck & 0xFF800000) >>> 21)];
                        if ((pieceCheck & 0x1) == 0)
                            tempScore += (pieceCheck & 0x800000) == 0 ?
                            forwardScores[checkLayout] :
                            backwardScores[checkLayout];
                    }
                }
                break;
            }
            default: {
                for (int i = pieceCells.length; i > 0;) {
                    if ((checkLayout = pieceCells[--i]) > 0) {
                        if (((pieceCheck = cells[checkLayout]) & 0x1) == 0)
                            tempScore += ((pieceCheck & 0x800000) == 0 ?
                                     forwardScores[checkLayout] :
                                     backwardScores[checkLayout]);
                        else if ((pieceCheck & 0x800000) == 0)
                            tempScore += kingValue;
                        else
                            tempScore -= kingValue;
                    }
                }
            }
        }
        return tempScore;
    }
}
