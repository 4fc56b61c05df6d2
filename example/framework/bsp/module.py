def loadModule():
    Module.CreateComponent("board_x1", "Board X1", "/Board Support Packages (BSPs)/", "board.py")
