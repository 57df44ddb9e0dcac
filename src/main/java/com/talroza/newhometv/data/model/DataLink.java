package com.talroza.newhometv.data.model;

/**
 * The "data" of OrderViewer, which nothing reads; no field of it is read.
 */
public class DataLink {
}
