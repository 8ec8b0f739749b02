package com.garnevio.cashtree.sdk;

/**
 * Game result types. Each label is used as the path segment in "/result/<label>".
 */
public enum GameResult {

    /**
     * Changing a label changes the request path, e.g. /result/Win.
     */
    Win             ("Win"),
    Lose            ("Lose"),
    Draw            ("Draw");


    private String label;

    GameResult(String s) {
        label = s;
    }

    public String getLabel() {
        return label;
    }
}
