package net.fenvitia.twitter;

/**
 * URL、@user、ハッシュタグの抽出 (twitter-text)
 */
public class Extractor extends com.twitter.Extractor {
}
