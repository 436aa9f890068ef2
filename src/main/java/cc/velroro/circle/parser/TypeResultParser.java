package cc.velroro.circle.parser;

/**
 * The verification-code reply: its flat fields, among them the "type" of code sent.
 */
public final class TypeResultParser extends SimpleResultParser {
}
