/*
 * Syntax-tree node with no fields of its own whose only behaviour is dispatching visits to the
 * visitor's ASTCommand overload.
 */
package com.elrorio.ftcl;

public class ASTCommand extends SimpleNode {

    public ASTCommand(int id) {
        super(id);
    }

    public ASTCommand(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

}
