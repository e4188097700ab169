/*
 * Syntax-tree node holding an int wait amount, 0 until setWait is called, and routing visits to
 * the visitor's ASTWait overload.
 */
package com.elrorio.ftcl;

public class ASTWait extends SimpleNode {

    public ASTWait(int id) {
        super(id);
    }

    public ASTWait(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private int wait;

    public int getWait() {
        return this.wait;
    }

    public void setWait(int newValue) {
        this.wait = newValue;
    }

}
