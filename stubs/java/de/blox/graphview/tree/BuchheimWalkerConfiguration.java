// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview.tree;

/** Spacing for BuchheimWalkerAlgorithm, in pixels. */
public class BuchheimWalkerConfiguration {
    final int siblingSeparation, levelSeparation, subtreeSeparation;

    private BuchheimWalkerConfiguration(Builder b) {
        siblingSeparation = b.siblingSeparation;
        levelSeparation = b.levelSeparation;
        subtreeSeparation = b.subtreeSeparation;
    }

    /** Builds a configuration. */
    public static class Builder {
        private int siblingSeparation = 100, levelSeparation = 100, subtreeSeparation = 100;

        public Builder setSiblingSeparation(int siblingSeparation) {
            this.siblingSeparation = siblingSeparation;
            return this;
        }

        public Builder setLevelSeparation(int levelSeparation) {
            this.levelSeparation = levelSeparation;
            return this;
        }

        public Builder setSubtreeSeparation(int subtreeSeparation) {
            this.subtreeSeparation = subtreeSeparation;
            return this;
        }

        /** Accepted for the caller; trees are always drawn top to bottom. */
        public Builder setOrientation(int orientation) {
            // The argument is ignored here; the library also lays trees out bottom to top, left to
            // right and right to left.
            return this;
        }

        public BuchheimWalkerConfiguration build() {
            return new BuchheimWalkerConfiguration(this);
        }
    }
}
