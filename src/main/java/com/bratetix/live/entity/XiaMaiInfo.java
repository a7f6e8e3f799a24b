package com.bratetix.live.entity;

/**
 * The co-host left.
 */
public class XiaMaiInfo {
}
