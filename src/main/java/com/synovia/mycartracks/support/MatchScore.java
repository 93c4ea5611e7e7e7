package com.synovia.mycartracks.support;

/**
 * The scores of one reference track against a finished track in the auto-category: each part in
 * 0..1 and their weighted sum finalScore.
 */
public final class MatchScore {
    public final double startScore;
    public final double endScore;
    public final double directionScore;
    public final double timeScore;
    public final double distanceScore;
    public final double finalScore;

    public MatchScore(double startScore, double endScore, double directionScore, double timeScore, double distanceScore, double finalScore) {
        this.startScore = startScore;
        this.endScore = endScore;
        this.directionScore = directionScore;
        this.timeScore = timeScore;
        this.distanceScore = distanceScore;
        this.finalScore = finalScore;
    }

    @Override
    public String toString() {
        return "MatchScore{start=" + startScore + ", end=" + endScore + ", direction=" + directionScore + ", time=" + timeScore
                + ", distance=" + distanceScore + ", final=" + finalScore + '}';
    }
}
