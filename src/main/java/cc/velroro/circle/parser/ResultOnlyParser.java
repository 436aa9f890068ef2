package cc.velroro.circle.parser;

/**
 * A reply that carries only its result and text.
 */
public final class ResultOnlyParser extends SimpleResultParser {
}
