/**
 *  Handles the animation frame playback and rendering for the objects.
 */
public final class AnimationTrack implements GameConstants {

    /**
     * Bounding box of the current frame as x, y, width, height; each slot overwrites it, so with
     * several slots the last one wins.
     */
    public int[] frameRect = new int[4];
    public boolean active;
    /**
     * Up to 15 animation slots; -1 marks an empty or finished slot.
     */
    public int[] animIds = new int[15];
    /**
     * Number of slots in use; start resets it to 1, so only slot 0 is filled there.
     */
    public int count;
    public int[] frameIndex = new int[15];
    public int[] frameTimer = new int[15];
    public int[][] offsets = new int[15][2];
    public Sprite sheet;

    public AnimationTrack(Sprite sprite) {
        sheet = sprite;
        for (int i = 0; i < 15; i++) {
            animIds[i] = -1;
            frameIndex[i] = 0;
            frameTimer[i] = 0;
            offsets[i] = new int[2];
            offsets[i][0] = 0;
            offsets[i][1] = 0;
        }

        active = false;
    }

    public final void start(int animId, int origin[]) {
        animIds[0] = animId;
        frameIndex[0] = 0;
        // frame entries are stored as 5 ints each
        int i = (sheet.animStart[animIds[0]] + frameIndex[0]) * 5;
        // The slot position is the origin shifted by the frame's own offset, stored in entries 2
        // and 3 of its frame entry.
        offsets[0][0] = origin[0] + sheet.frameData[i + 2];
        offsets[0][1] = origin[1] + sheet.frameData[i + 3];
        frameTimer[0] = 0;
        count = 1;
        computeFrameRect();
        active = true;
    }

    public final void update() {
    	if(sheet == null) return;
      	if(!active) return;
        int finishedCount = 0;
        for (int j = 0; j < count; j++) {
            // A slot's timer grows by one per update and the frame advances once it reaches that
            // frame's duration, so a duration of 3 shows the frame for 3 updates.
            frameTimer[j]++;
            if (animIds[j] != -1) {
                if (sheet.getFrameDuration(animIds[j], frameIndex[j]) <= frameTimer[j]) {
                    frameIndex[j]++;
                    frameTimer[j] = 0;
                }
                // Past the last frame the slot is cleared to -1 and counted as finished.
                if (frameIndex[j] >= sheet.getFrameCount(animIds[j])) {
                    frameIndex[j] = 0;
                    animIds[j] = -1;
                    frameTimer[j] = 0;
                    offsets[j][0] = 0;
                    offsets[j][1] = 0;
                    finishedCount++;
                }
            } else {
                finishedCount++;
            }
        }
        // The track goes inactive only when every slot below count was finished in this pass.
        if(finishedCount == count) {
            active = false;
        }
    }

    public final void render(int palette, int mode) {
    	if(sheet == null) return;
      	if(!active) return;
        for (int i = 0; i < count; i++) {
            if (animIds[i] != -1) {
                // The palette is set before each draw because the sheet keeps it as shared state.
                sheet.paletteIndex = palette;
                sheet.drawAnimFrame(GameScreen.screenGraphics, animIds[i], frameIndex[i], offsets[i][0], offsets[i][1], mode, 0, 0);
            }
        }
    }

    public final void computeFrameRect() {
        for (int i = 0; i < count; i++) {
            // Requires each slot below count to hold a valid id, because -1 would index animStart
            // out of range.
            int j = (sheet.animStart[animIds[i]] + frameIndex[i]) * 5;
            // rectangles are stored as 4 entries: x, y, width, height
            int k = sheet.frameData[j] << 2;
            frameRect[0] = sheet.rectData[k] + offsets[i][0];
            frameRect[1] = sheet.rectData[k + 1] + offsets[i][1];
            // Masking keeps the low 8 bits, so width and height fall in 0 to 255; a stored -1
            // reads as 255.
            frameRect[2] = sheet.rectData[k + 2] & 0xff;
            frameRect[3] = sheet.rectData[k + 3] & 0xff;
        }
    }

}
