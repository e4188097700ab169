/*
 * Syntax-tree node for an append statement, holding a file and a destination string, both null
 * until their setters run.
 */
package com.elrorio.ftcl;

public class ASTAppend extends SimpleNode {

    public ASTAppend(int id) {
        super(id);
    }

    public ASTAppend(FTCLParser p, int id) {
        super(p, id);
    }

    /**
     * Double dispatch: hands this node to the visitor's ASTAppend overload and returns that
     * method's result unchanged.
     */
    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String file;
    private String destination;

    public String getFile() {
        return this.file;
    }

    public void setFile(String newValue) {
        this.file = newValue;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String newValue) {
        this.destination = newValue;
    }

}
