/*
 * Syntax-tree node for moving a local file; it stores source and destination paths, both null
 * until their setters run, and dispatches visits to the visitor's ASTMoveLocalFile overload.
 */
package com.elrorio.ftcl;

public class ASTMoveLocalFile extends SimpleNode {

    public ASTMoveLocalFile(int id) {
        super(id);
    }

    public ASTMoveLocalFile(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String source;
    private String destination;

    public String getDestination() {
        return this.destination;
    }

    public String getSource() {
        return this.source;
    }

    public void setDestination(String newValue) {
        this.destination = newValue;
    }

    public void setSource(String newValue) {
        this.source = newValue;
    }

}
