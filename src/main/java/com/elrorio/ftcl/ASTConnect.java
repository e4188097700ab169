/*
 * Syntax-tree node with no fields of its own that only forwards visits to the visitor's ASTConnect
 * overload.
 */
package com.elrorio.ftcl;

public class ASTConnect extends SimpleNode {

    public ASTConnect(int id) {
        super(id);
    }

    public ASTConnect(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

}
